/*
 * Keeps a character counter in a popup layout in step with an edit field. On each text change it
 * finds the counter view in the layout, writes the new length against a fixed limit of 100, and
 * picks the colour using the host fragment's context. The text itself is never changed or cut
 * here.
 */
package app.mapping2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.tellaren.shaksapp.R;

public final class CounterTextWatcher implements TextWatcher {
    public final View popupLayout;
    public final MappingItemDialogFragment hostFragment;

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * The int argument is not stored. Only the layout and the fragment are kept.
     */
    public CounterTextWatcher(View view, int i, MappingItemDialogFragment mappingItemDialogFragment) {
        this.popupLayout = view;
        this.hostFragment = mappingItemDialogFragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The view is looked up again on every change rather than cached, so the layout must still
        // contain R.id.text_counter.
        TextView textView = (TextView) this.popupLayout.findViewById(R.id.text_counter);
        char[] charArray = charSequence.toString().toCharArray();
        // Counts the UTF-16 chars of the new text, so 12 typed characters show "12/100".
        textView.setText(charArray.length + "/100");
        // Highlight the counter when the text is empty or at the limit
        if (charArray.length >= 100 || charArray.length == 0) {
            // requireContext throws if the fragment is no longer attached when a change arrives.
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(this.hostFragment.requireContext(), R.color.colorAccent));
            return;
        }
        // Any length from 1 to 99 ends up with the secondary text colour.
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this.hostFragment.requireContext(), R.color.textColorSecondary));
    }
}
