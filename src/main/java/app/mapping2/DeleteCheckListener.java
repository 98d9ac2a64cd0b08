/*
 * Swaps a checkbox's label between the delete-with-server and delete-without-server texts each
 * time its checked state changes.
 */
package app.mapping2;

import kotlin.NoWhenBranchMatchedException;
import android.widget.CompoundButton;

import com.tellaren.shaksapp.R;

import kotlin.NoWhenBranchMatchedException;

public final class DeleteCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * One shared instance with no fields, so it can be set on any number of buttons.
     */
    public static final DeleteCheckListener INSTANCE = new DeleteCheckListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z10) {
        int text;
        if (z10) {
            text = R.string.text_delete_mapping_with_server_checked;
        } else {
            if (z10) {
                throw new NoWhenBranchMatchedException();
            }
            text = R.string.text_delete_mapping_without_server;
        }
        // Called only on a state change, so the label a button starts with stays until its first
        // toggle.
        compoundButton.setText(text);
    }
}
