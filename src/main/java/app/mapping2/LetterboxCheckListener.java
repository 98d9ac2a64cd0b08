/*
 * Relabels a compound button to say whether a letterbox is needed, each time its checked state
 * changes. It holds no state, so the single shared instance can serve any number of buttons.
 */
package app.mapping2;

import kotlin.NoWhenBranchMatchedException;
import android.widget.CompoundButton;

import com.tellaren.shaksapp.R;

public final class LetterboxCheckListener implements CompoundButton.OnCheckedChangeListener {
    public static final LetterboxCheckListener INSTANCE = new LetterboxCheckListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int textRes;
        if (isChecked) {
            // Checked shows the need-letterbox text. Unchecked falls to the no-need text.
            textRes = R.string.text_check_need_letterbox;
        } else {
            if (isChecked) {
                throw new NoWhenBranchMatchedException();
            }
            textRes = R.string.text_check_no_need_letterbox;
        }
        compoundButton.setText(textRes);
    }
}
