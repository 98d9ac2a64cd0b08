/*
 * Backs a list of check-mark rows, one per string in items, in single-choice or multi-choice mode
 * as set by the constructor. The checked array holds each row's state and is written by
 * setChecked, selectOne and CheckedItemClickListener on a tap. onBindViewHolder copies that state,
 * the text and the enabled flag into each row and attaches a fresh click listener.
 */
package gamepad2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class OptionListAdapter extends RecyclerView.Adapter {

    public ArrayList<String> items;
    /**
     * Must hold one flag per item, since onBindViewHolder reads enabled.get(position).
     */
    public ArrayList<Boolean> enabled;
    @LayoutRes public int layoutId;
    public boolean multiChoice;

    /**
     * Sized from items once, in each constructor; replacing items later does not resize it.
     */
    public final boolean[] checked;

    @Nullable public OnSelectionChangedListener selectionListener;
    @Nullable public OnOptionSelectedListener optionListener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean[] checked);
    }

    public OptionListAdapter(ArrayList<String> items, @LayoutRes int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
        this.checked = new boolean[items.size()];

        // This sets capacity only: the list starts empty, so flags must be added before any row is
        // bound.
        this.enabled = new ArrayList<>(this.items.size());

        this.multiChoice = false;
        this.optionListener = null;
    }

    public OptionListAdapter(ArrayList<String> items, @LayoutRes int layoutId, ArrayList<Boolean> enabled,
                      OnOptionSelectedListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.checked = new boolean[items.size()];
        this.enabled = enabled;

        this.multiChoice = false;
        this.optionListener = listener;
    }

    public OptionListAdapter(ArrayList<String> items, @LayoutRes int layoutId, boolean enabled,
                      OnSelectionChangedListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.checked = new boolean[items.size()];
        this.enabled = new ArrayList<>();

        for (int i = 0, l = this.items.size(); i < l; i++) this.enabled.add(enabled);

        this.multiChoice = true;
        this.selectionListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int loc) {
        OptionListAdapter.OptionViewHolder holder = (OptionListAdapter.OptionViewHolder) viewHolder;

        Log.i("AdapterOptionList", "setMultiClickList: " + loc + " - " + checked[loc]);

        holder.checkedTextView.setText(items.get(loc));
        holder.checkedTextView.setChecked(checked[loc]);
        holder.checkedTextView.setEnabled(enabled.get(loc));

        // Kept on the holder so that a single-choice tap reports the position this holder was last
        // bound to.
        holder.position = loc;

        // A new listener on each bind captures loc, so a recycled holder reports its current row,
        // not its previous one.
        holder.checkedTextView.setOnClickListener(new CheckedItemClickListener(
                                                                    this, holder, loc));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId,
                                                                        viewGroup,
                                                                        false);

        return new OptionViewHolder(view);
    }

    public final void setChecked(@NonNull boolean[] values){
        // Copies values.length entries from the start. A shorter array leaves the remaining flags
        // as they were, and a longer one throws IndexOutOfBoundsException; rows show the new
        // values only once they are rebound.
        System.arraycopy(values, 0, checked, 0, values.length - 0);
    }

    /**
     * Leaves only position checked; for example, position 2 of four gives false, false, true,
     * false, and a position outside the array clears every flag.
     */
    public final void selectOne(int position){
        int l = checked.length;

        for(int i = 0; i < l; i++){
            checked[i] = i == position;
        }
    }

    public final class OptionViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView checkedTextView;
        public int position;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);

            checkedTextView = itemView.findViewById(android.R.id.text1);
            // The CheckedTextView itself is made clickable and focusable because the click
            // listener is attached to it, not to the item view.
            checkedTextView.setClickable(true);
            checkedTextView.setFocusable(true);
        }
    }
}
