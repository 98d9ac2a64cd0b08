/*
 * Shows mapping icons in a RecyclerView, one row for each position below the given count. Each
 * bind looks up the record for ids[position] in MappingDatabase. It passes that record and the
 * shared click listener to IconViewHolder.bind, which either fills the card or hides the row.
 */
package app.mapping2;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import java.util.List;

import app.mapping.MappingDatabase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final List<String> ids;
	/**
	 * The item count reported to RecyclerView is kept apart from ids, so it must not exceed
	 * ids.size() or ids.get(position) in onBindViewHolder throws IndexOutOfBoundsException.
	 */
	public final int count;
	public final View.OnClickListener clickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		MappingDatabase mappingDatabase = MappingDatabase.INSTANCE;
		((IconViewHolder) holder).bind(MappingDatabase.findMappingRecord(this.ids.get(position)), this.clickListener);
	}

	public static final class IconViewHolder extends RecyclerView.ViewHolder {
		public final CardView cardView;
		public final ImageView iconImage;
		public final View rootView;

		public IconViewHolder(View view) {
			super(view);
			this.rootView = view;
			View findViewById = view.findViewById(R.id.game_card);
			Intrinsics.checkNotNullExpressionValue(findViewById, "item_.findViewById(R.id.game_card)");
			this.cardView = (CardView) findViewById;
			View findViewById2 = view.findViewById(R.id.game_icon);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "item_.findViewById(R.id.game_icon)");
			this.iconImage = (ImageView) findViewById2;
		}

		/**
		 * Record layout read here: index 0 is the id put on the card's tag, 1 the content
		 * description and 3 a file path for the icon bitmap. A non-empty record with a non-blank
		 * id therefore needs at least four entries.
		 */
		public final void bind(String[] split, View.OnClickListener onClickListener) {
			Intrinsics.checkNotNullParameter(split, "info");
			Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
			if (!(split.length == 0) && !StringsKt.isBlank(split[0])) {
				// Holders are recycled, so a holder that was hidden for an earlier empty record
				// has to be made visible again here.
				this.rootView.setVisibility(View.VISIBLE);
				this.iconImage.setContentDescription(split[1]);
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leaves the image empty instead of failing.
				this.iconImage.setImageBitmap(BitmapFactory.decodeFile(split[3]));
				this.cardView.setTag(split[0]);
				this.cardView.setOnClickListener(onClickListener);
				return;
			}
			// An empty record or a blank id hides the row with GONE, so it takes no space in the
			// list.
			this.rootView.setVisibility(View.GONE);
		}
	}

	public AppIconAdapter(int i, List<String> list, View.OnClickListener onClickListener) {
		super();
		Intrinsics.checkNotNullParameter(list, "list");
		Intrinsics.checkNotNullParameter(onClickListener, "listener");
		this.count = i;
		this.ids = list;
		this.clickListener = onClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Intrinsics.checkNotNullParameter(viewGroup, "parent");
		View new_inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_app_icon_only, viewGroup, false);
		Intrinsics.checkNotNullExpressionValue(new_inflate, "from(parent.context).inf\u2026icon_only, parent, false)");
		return new IconViewHolder(new_inflate);
	}

	@Override
	public int getItemCount() {
		return this.count;
	}
}
