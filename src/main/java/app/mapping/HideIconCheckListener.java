/*
 * Relabels the toggled button with one of two string resources according to its checked state; it
 * holds no state, so the single INSTANCE can serve any button.
 */
package app.mapping;

import android.widget.CompoundButton;

import com.tellaren.shaksapp.R;

public final class HideIconCheckListener implements CompoundButton.OnCheckedChangeListener {


    public static final HideIconCheckListener INSTANCE = new HideIconCheckListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        compoundButton.setText(z ? R.string.text_check_hide_icon_checked : R.string.text_check_hide_icon);
    }
}
