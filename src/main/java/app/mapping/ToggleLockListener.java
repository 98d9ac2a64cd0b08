/*
 * Mirrors a lock switch into the activity: checking sets isLocked true and disables the radio
 * group, and unchecking clears isLocked and re-enables the group, so the two always stay opposite.
 */
package app.mapping;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleLockListener implements CompoundButton.OnCheckedChangeListener {
    public final KeyMappingActivity activity;
    public final RadioGroup radioGroup;

    public ToggleLockListener(KeyMappingActivity keyMappingActivity, RadioGroup radioGroup) {
        this.activity = keyMappingActivity;
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        KeyMappingActivity keyMappingActivity = this.activity;
        RadioGroup ratioGroup = this.radioGroup;
        Intrinsics.checkNotNullParameter(keyMappingActivity, "this$0");
        keyMappingActivity.isLocked = z;

        ratioGroup.setEnabled(!z);
    }
}
