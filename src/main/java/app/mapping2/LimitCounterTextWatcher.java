/*
 * Shows a live "length/100" counter in a popup layout while the user types. The counter is
 * coloured through the host fragment's context to flag empty or full input. The text itself is not
 * limited by this watcher.
 */
package app.mapping2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.tellaren.shaksapp.R;

public final class LimitCounterTextWatcher implements TextWatcher {
    public final View popupLayout;
    public final MappingItemDialogFragment hostFragment;

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * The int argument is ignored. Only the view and the fragment are kept.
     */
    public LimitCounterTextWatcher(View view, int i, MappingItemDialogFragment mappingItemDialogFragment) {
        this.popupLayout = view;
        this.hostFragment = mappingItemDialogFragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The counter is found in the popup layout on each change, so R.id.text_counter must be
        // inside it.
        TextView textView = (TextView) this.popupLayout.findViewById(R.id.text_counter);
        char[] charArray = charSequence.toString().toCharArray();
        // Length is the number of UTF-16 chars in the new text, so "hello" shows "5/100".
        textView.setText(charArray.length + "/100");
        // Highlight the counter when the text is empty or at the limit
        if (charArray.length >= 100 || charArray.length == 0) {
            // Lengths of 0 and of 100 or more both get the accent colour. requireContext throws if
            // the fragment has been detached.
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(this.hostFragment.requireContext(), R.color.colorAccent));
            return;
        }
        // Reached only for lengths 1 to 99.
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this.hostFragment.requireContext(), R.color.textColorSecondary));
    }
}
