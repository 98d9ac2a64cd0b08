/*
 * Swaps a checkbox's label between the with-screenshot and without-screenshot upload texts
 * whenever its checked state changes.
 */
package app.mapping2;

import android.widget.CompoundButton;

import com.tellaren.shaksapp.R;

import kotlin.NoWhenBranchMatchedException;

public final class ScreenshotCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared instance with no fields, usable on any number of buttons.
     */
    public static final ScreenshotCheckListener INSTANCE = new ScreenshotCheckListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z10) {
        int text;
        if (z10) {
            text = R.string.text_upload_mapping_with_screenshot_checked;
        } else {
            if (z10) {
                throw new NoWhenBranchMatchedException();
            }
            text = R.string.text_upload_mapping_without_screenshot;
        }
        // The label is set from a string resource id, so it follows the app's current resources.
        compoundButton.setText(text);
    }
}
