/*
 * Lists installed apps from a list of ApplicationInfo in a RecyclerView, one row for each entry.
 * Each row shows the app's label and icon, loaded through the PackageManager held by
 * AppListManager, and carries the package name as its tag. One click listener serves all rows, and
 * a null entry is bound as a hidden, disabled row.
 */
package app.mapping2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final List<ApplicationInfo> apps;
	/**
	 * The constructor does not null-check this, but AppViewHolder.bind rejects a null listener, so
	 * a null value makes every bind throw.
	 */
	public final View.OnClickListener clickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		((AppViewHolder) holder).bind(this.apps.get(position), this.clickListener);
	}

	public final class AppViewHolder extends RecyclerView.ViewHolder {
		public final CardView cardView;
		public final ImageView iconImage;
		public final TextView nameText;
		public final View rootView;

		public AppViewHolder(View view2) {
			super(view2);
			this.rootView = view2;
			View findViewById = view2.findViewById(R.id.game_icon);
			Intrinsics.checkNotNullExpressionValue(findViewById, "item.findViewById(R.id.game_icon)");
			this.iconImage = (ImageView) findViewById;
			View findViewById2 = view2.findViewById(R.id.game_name);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "item.findViewById(R.id.game_name)");
			this.nameText = (TextView) findViewById2;
			View findViewById3 = view2.findViewById(R.id.cardView);
			Intrinsics.checkNotNullExpressionValue(findViewById3, "item.findViewById(R.id.cardView)");
			this.cardView = (CardView) findViewById3;
		}

		/**
		 * Uses a Kotlin Unit marker that is set only when applicationInfo is non-null, so the
		 * check after the if-else acts as the null branch.
		 */
		public final void bind(ApplicationInfo applicationInfo, View.OnClickListener onClickListener) {
			Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
			Unit unit = null;
			if (applicationInfo == null) {
				unit = null;
			} else {
				AppListManager appListManager = AppListManager.INSTANCE;
				// AppListManager.INSTANCE.getPackageManager() must be set before binding, or checkNotNull
				// throws.
				PackageManager packageManager = AppListManager.INSTANCE.getPackageManager();
				Intrinsics.checkNotNull(packageManager);
				// loadLabel and loadIcon query the PackageManager again on every bind, once for
				// each row that comes into view.
				this.nameText.setText(applicationInfo.loadLabel(packageManager).toString());

				PackageManager packageManager2 = AppListManager.INSTANCE.getPackageManager();
				Intrinsics.checkNotNull(packageManager2);
				this.iconImage.setImageDrawable(applicationInfo.loadIcon(packageManager2));
				// The clicked root view carries the package name as its tag, which is the only
				// per-row value the shared listener is given.
				this.rootView.setTag(applicationInfo.packageName);
				this.rootView.setOnClickListener(onClickListener);
				// Background, enabled state and visibility are all set again on each bind because
				// a recycled holder may last have shown a null entry.
				this.cardView.setBackgroundResource(R.drawable.card_detect);
				this.rootView.setEnabled(true);
				this.rootView.setVisibility(View.VISIBLE);
				unit = Unit.INSTANCE;
			}
			if (unit == null) {
				// A null entry keeps its slot in the list, but its row is disabled and collapsed
				// with GONE.
				this.rootView.setEnabled(false);
				this.rootView.setVisibility(View.GONE);
			}
		}
	}

	public AppListAdapter(List<ApplicationInfo> list, View.OnClickListener onClickListener) {
		super();
		Intrinsics.checkNotNullParameter(list, "appList");
		this.apps = list;
		this.clickListener = onClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Intrinsics.checkNotNullParameter(viewGroup, "parent");
		View new_inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_game_mini, viewGroup, false);
		Intrinsics.checkNotNullExpressionValue(new_inflate, "from(parent.context)\n\t\t\t\u2026game_mini, parent, false)");
		return new AppViewHolder(new_inflate);
	}

	@Override
	public int getItemCount() {
		return this.apps.size();
	}
}
