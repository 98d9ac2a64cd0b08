/*
 * Handles a tap on one row of an OptionListAdapter list by updating that row's check mark and
 * notifying the adapter's listener. In multi-choice mode it toggles the row and reports the whole
 * checked array; in single-choice mode it marks the row and reports its position.
 */
package gamepad2;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

/**
 * Class CheckedItemClickListener.
 * Listener for selection of checked item. It implements View.OnClickListener.
 */
public final class CheckedItemClickListener implements View.OnClickListener {

    public final OptionListAdapter adapter;
    public final OptionListAdapter.OptionViewHolder viewHolder;
    public final int position;

    public CheckedItemClickListener(OptionListAdapter adapter, OptionListAdapter.OptionViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(@NonNull View view) {
        OptionListAdapter adapter = this.adapter;
        OptionListAdapter.OptionViewHolder viewHolder = this.viewHolder;
        int position = this.position;

        CheckedTextView ctv = view.findViewById(android.R.id.text1);

        if (adapter.multiChoice) {
            viewHolder.checkedTextView.setChecked(!ctv.isChecked());
            // The toggle is written first and then read back from ctv, so checked[position]
            // receives the new state when ctv is the holder's own text view, which is the view
            // this listener is attached to.
            adapter.checked[position] = ctv.isChecked();

            OptionListAdapter.OnSelectionChangedListener selectionListener = adapter.selectionListener;
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(adapter.checked);
            }
        }

        else {
            // This branch leaves adapter.checked and all other rows unchanged.
            viewHolder.checkedTextView.setChecked(true);

            OptionListAdapter.OnOptionSelectedListener optionListener = adapter.optionListener;
            if (optionListener != null) {
                optionListener.onOptionSelected(viewHolder.position);
            }
        }
    }
}
