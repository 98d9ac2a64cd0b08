/*
 * Lists saved gamepads as cards in a RecyclerView, each built from a String[] record.
 * onBindViewHolder tags the row with the record's id, shows its name and an icon decoded from a
 * file path, and builds a one-line status. The status says whether the record holds data and which
 * extra slots are filled. The click and long-click listeners are shared by all rows and attached
 * to each card.
 */
package app.mapping2;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class GamepadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Each record needs at least five entries: 0 id, 1 name, 3 icon file path and 4 the first data
	 * slot. Entries 6, 8 and 10 are optional extra slots.
	 */
	public final List<String[]> gamepads;
	public final View.OnClickListener clickListener;
	public final View.OnLongClickListener longClickListener;

	public static final class GamepadViewHolder extends RecyclerView.ViewHolder {
		public final CardView cardLayout;
		public final ImageView iconImage;
		public final TextView nameText;
		public final View rootView;
		public final TextView statusText;

		public GamepadViewHolder(View item) {
			super(item);
			this.rootView = item;
			View findViewById = item.findViewById(R.id.layout_card);
			Intrinsics.checkNotNullExpressionValue(findViewById, "item.findViewById(R.id.layout_card)");
			this.cardLayout = (CardView) findViewById;
			View findViewById2 = item.findViewById(R.id.image_gamepad);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "item.findViewById(R.id.image_gamepad)");
			this.iconImage = (ImageView) findViewById2;
			View findViewById3 = item.findViewById(R.id.text_gamepad_name);
			Intrinsics.checkNotNullExpressionValue(findViewById3, "item.findViewById(R.id.text_gamepad_name)");
			this.nameText = (TextView) findViewById3;
			View findViewById4 = item.findViewById(R.id.text_gamepad_status);
			Intrinsics.checkNotNullExpressionValue(findViewById4, "item.findViewById(R.id.text_gamepad_status)");
			this.statusText = (TextView) findViewById4;
		}
	}

	/**
	 * The listeners are not null-checked; passing null just attaches no handler to the cards.
	 */
	public GamepadListAdapter(List<String[]> gamepads, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super();
		Intrinsics.checkNotNullParameter(gamepads, "list");
		this.gamepads = gamepads;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_gamepad, parent, false);
		Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf\u2026r_gamepad, parent, false)");
		return new GamepadViewHolder(inflate);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CharSequence charSequence;
		Intrinsics.checkNotNullParameter(holder, "holder");
		GamepadViewHolder gamepadViewHolder = (GamepadViewHolder) holder;
		String[] strArr = this.gamepads.get(position);
		View.OnClickListener onClickListener = this.clickListener;
		View.OnLongClickListener onLongClickListener = this.longClickListener;
		Intrinsics.checkNotNullParameter(strArr, "info");
		gamepadViewHolder.rootView.setTag(strArr[0]);
		gamepadViewHolder.nameText.setText(strArr[1]);
		TextView textView = gamepadViewHolder.statusText;
		StringBuilder sb = new StringBuilder();
		// A data slot counts as empty when it is shorter than 98 characters or equals the fixed
		// comparison string. An empty first slot gives only the no-data text, and the extra slots
		// are then not checked.
		if (strArr[4].length() < 98 || Intrinsics.areEqual(strArr[4], "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")) {
			sb.append(textView.getContext().getString(R.string.text_no_data));
			charSequence = sb;
		} else {
			sb.append(textView.getContext().getString(R.string.text_data_a));
			// Each extra slot is read only when the record is long enough for its index and the
			// slot is neither the fixed string nor blank. Example: an 11-entry record with slots 6
			// and 10 filled and slot 8 blank gives the data text followed by ", B, Y".
			if (strArr.length > 7 && !Intrinsics.areEqual(strArr[6], "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000") && !StringsKt.isBlank(strArr[6])) {
				sb.append(", B");
			}
			if (strArr.length > 9 && !Intrinsics.areEqual(strArr[8], "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000") && !StringsKt.isBlank(strArr[8])) {
				sb.append(", X");
			}
			if (strArr.length > 10 && !Intrinsics.areEqual(strArr[10], "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000") && !StringsKt.isBlank(strArr[10])) {
				sb.append(", Y");
			}
			charSequence = sb;
		}
		String sb2 = charSequence.toString();
		Intrinsics.checkNotNullExpressionValue(sb2, "status.toString()");
		char[] chars = {' '};
		Intrinsics.checkNotNullParameter(sb2, "<this>");
		Intrinsics.checkNotNullParameter(chars, "chars");
		// Drop trailing spaces
		int length = sb2.length() - 1;
		// Walks back from the last character while it is a space. The first non-space stops the
		// walk and keeps the prefix up to it, so "A  " becomes "A".
		trimmed: {
			if (length >= 0) {
				while (true) {
					int i = length - 1;
					if (!ArraysKt.contains(chars, sb2.charAt(length))) {
						charSequence = sb2.subSequence(0, length + 1);
						break trimmed;
					} else if (i < 0) {
						break;
					} else {
						length = i;
					}
				}
			}
			// Reached only when the string is empty or made entirely of spaces, so the status
			// becomes "".
			charSequence = "";
		}
		textView.setText(charSequence.toString());
		// Set on every bind, so the status stays on one line however many slots are listed.
		gamepadViewHolder.statusText.setMaxLines(1);
		gamepadViewHolder.statusText.setEllipsize(TextUtils.TruncateAt.END);
		// A missing or undecodable icon file gives a null bitmap and an empty image.
		gamepadViewHolder.iconImage.setImageBitmap(BitmapFactory.decodeFile(strArr[3]));
		gamepadViewHolder.cardLayout.setOnClickListener(onClickListener);
		gamepadViewHolder.cardLayout.setOnLongClickListener(onLongClickListener);
	}

	@Override
	public int getItemCount() {
		return this.gamepads.size();
	}
}
