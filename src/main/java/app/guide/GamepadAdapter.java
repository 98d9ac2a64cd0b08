/*
 * Fills a RecyclerView with one card per entry of a string array: each card shows the string,
 * receives the click listener at the same index, and gets an icon picked by comparing the string
 * with string resources. onCreateViewHolder inflates the item layout and wraps it in a
 * BrandViewHolder, which looks up the card, icon and name views once. onBindViewHolder then fills
 * those views for each position. brands and clickListeners are parallel arrays, and the item count
 * comes from brands alone, so clickListeners must be at least as long or binding throws
 * ArrayIndexOutOfBoundsException.
 */
package app.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class GamepadAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gives both the item count and the text of each card; index i belongs with clickListeners[i].
     */
    public final String[] brands;
    /**
     * Read by adapter position at bind time, so a shorter array fails only when that position is
     * bound.
     */
    public final View.OnClickListener[] clickListeners;

    // Provide a reference to the views of each brand item.
    public final class BrandViewHolder
            extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView icon;
        public final TextView name;

        public BrandViewHolder(View view) {
            super(view);

            // If the inflated layout lacks this id, findViewById returns null and the check below
            // throws with the given message, so a wrong layout fails when the holder is created
            // rather than later during binding.
            View cardView =
                    view.findViewById(R.id.card_gamepad);
            Intrinsics.checkNotNullExpressionValue(cardView,
                    "itemView.findViewById(R.id.card_gamepad)");
            this.card = (CardView) cardView;

            View iconView =
                    view.findViewById(R.id.gamepad_icon);
            Intrinsics.checkNotNullExpressionValue(iconView,
                    "itemView.findViewById(R.id.gamepad_icon)");
            this.icon = (ImageView) iconView;

            View nameView =
                    view.findViewById(R.id.gamepad_name);
            Intrinsics.checkNotNullExpressionValue(nameView,
                    "itemView.findViewById(R.id.gamepad_name)");
            name = (TextView) nameView;
        }
    }

    // Return the size of the brand list
    @Override
    public int getItemCount() {
        return brands.length;
    }

    // Create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself; passing parent
        // still lets the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_guide_button_gamepad, parent, false);
        Intrinsics.checkNotNullExpressionValue(view,
                "from(parent.context).inf\u2026n_gamepad, parent, false)");
        return new BrandViewHolder(view);
    }

    // Replace the content of a view and pick the icon that matches the brand
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because onCreateViewHolder only ever creates BrandViewHolder instances.
        BrandViewHolder viewHolder = (BrandViewHolder) holder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        String brand = brands[position];
        Intrinsics.checkNotNullParameter(brand, "brand");
        viewHolder.name.setText(brand);
        View.OnClickListener onClickListener = clickListeners[position];
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        // The listener is set on every bind because holders are recycled, and a reused card would
        // otherwise keep the listener of an earlier position.
        viewHolder.card.setOnClickListener(onClickListener);
        String iconBrand = brands[position];
        Intrinsics.checkNotNullParameter(iconBrand, "brand");
        int resId;
        // The first resource whose text equals the brand decides the icon. Both s1 resources give
        // ic_shaks_s1 and both s2 resources give ic_shaks_s2. For example, a brand equal to the
        // text of _s1_old makes the negated test below false, so control reaches the else branch
        // and resId becomes ic_shaks_s1.
        if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s0, iconBrand)) {
            resId = R.drawable.ic_shaks_s0;
        } else if (!BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s1_old, iconBrand)) {
            // Sets the icon and returns at once, with the same drawable that the _s1_old branch
            // would choose.
            if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s1_plus, iconBrand)) {
                viewHolder.icon.setImageResource(R.drawable.ic_shaks_s1);
                return;
            } else if (!BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s2_old, iconBrand)) {
                if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s2_ios, iconBrand)) {
                    viewHolder.icon.setImageResource(R.drawable.ic_shaks_s2);
                    return;
                } else if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s3, iconBrand)) {
                    resId = R.drawable.ic_shaks_s3;
                } else if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s4, iconBrand)) {
                    resId = R.drawable.ic_shaks_s4;
                } else if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string._s5, iconBrand)) {
                    resId = R.drawable.ic_shaks_s5;
                } else if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string.title_hub, iconBrand)) {
                    // title_hub and app_name both map to the generic logo.
                    resId = R.drawable.ic_shaks_gamepad_logo;
                } else if (BrandMatcher.matchesBrand(viewHolder.itemView, R.string.app_name, iconBrand)) {
                    resId = R.drawable.ic_shaks_gamepad_logo;
                } else {
                    // No resource matched, so the icon is cleared.
                    viewHolder.icon.setImageDrawable(null);
                    // Clearing, rather than leaving the icon as it is, stops a recycled holder
                    // from showing the icon of an earlier brand.
                    return;
                }
            } else {
                resId = R.drawable.ic_shaks_s2;
            }
        } else {
            resId = R.drawable.ic_shaks_s1;
        }
        // Only branches that chose resId reach this call; the branches that return early have
        // already set or cleared the icon.
        viewHolder.icon.setImageResource(resId);
    }

    /**
     * Initialize the dataSet of Strings(brands) and link to the gamepad guide button to
     * <code>onClickListener</code>.
     * @param    parent          not used
     * @param    brands          String array containing the brands list
     * @param    clickListeners       Array of <code>OnClickListener</code>
     */
    public GamepadAdapter(Fragment parent, String[] brands, View.OnClickListener[] clickListeners) {
        // Both arrays are kept by reference, so changes the caller makes appear at the next bind,
        // although nothing here tells the RecyclerView to refresh.
        this.brands = brands;
        this.clickListeners = clickListeners;
    }
}
