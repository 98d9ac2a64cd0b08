/*
 * Applies the position and mode chosen in a dialog for one button when a dialog button is clicked.
 * After both fields parse, the activity gets the new position and the shared target holder gets
 * the button's buttonDataMap entry. The button's MappingDataType then gets a mode code and the
 * same position. The action radio group decides when it is visible; otherwise the stick group
 * decides when it is visible. If neither is visible, only the position update and the holder write
 * take place.
 */
package app.mapping;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ButtonActionDialogListener implements DialogInterface.OnClickListener {
    public final EditText editPosX;
    public final EditText editPosY;
    public final KeyMappingActivity activity;
    public final ImageView button;
    /**
     * Holder shared with the code that built this listener; once a click parses, its element is
     * the button's buttonDataMap entry, so that code can read it afterwards.
     */
    public final Ref.ObjectRef target;
    /**
     * Checked first: when visible it alone picks the mode, and the stick group is then ignored.
     */
    public final RadioGroup actionGroup;
    public final RadioGroup stickGroup;

    public ButtonActionDialogListener(EditText editPosX, EditText editPosY, KeyMappingActivity activity, ImageView button, Ref.ObjectRef target, RadioGroup actionGroup, RadioGroup stickGroup) {
        this.editPosX = editPosX;
        this.editPosY = editPosY;
        this.activity = activity;
        this.button = button;
        this.target = target;
        this.actionGroup = actionGroup;
        this.stickGroup = stickGroup;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editPosX = this.editPosX;
        EditText editPosY = this.editPosY;
        KeyMappingActivity activity = this.activity;
        ImageView button = this.button;
        Ref.ObjectRef target = this.target;
        RadioGroup actionGroup = this.actionGroup;
        RadioGroup stickGroup = this.stickGroup;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(button, "$button");
        Intrinsics.checkNotNullParameter(target, "$target2nd");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // A non-numeric field is rejected before anything is changed; the dialog still closes.
        float posX;
        float posY;
        try {
            posX = Float.parseFloat(editPosX.getText().toString());
            posY = Float.parseFloat(editPosY.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Runs before the lookups and mode checks, so the activity gets the position even when the
        // button has no MappingDataType.
        activity.updateButtonPosition(button, posX, posY);
        target.element = activity.buttonDataMap.get(button);
        // Keyed by the ImageView itself; with no entry, value is null and every setButtonPosition
        // call below is skipped.
        MappingDataType value = activity.dataArrayExtra.get(button);
        // 0 is View.VISIBLE. The three ids are tested with separate ifs, but a radio group has at
        // most one checked id, so at most one branch runs; with nothing checked the id is -1 and
        // no mode is set.
        if (actionGroup.getVisibility() == 0) {
            // Codes by choice: action1 gives 1, action2 gives 2 and action3 gives 3, each with the
            // parsed posX and posY.
            if (actionGroup.getCheckedRadioButtonId() == R.id.radioButton_buttonaction1) {
                String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
                Intrinsics.checkNotNullParameter("openPopupKeyButton: One Touch", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: One Touch");
                if (value != null) {
                    value.setButtonPosition(1, posX, posY);
                }
            }
            if (actionGroup.getCheckedRadioButtonId() == R.id.radioButton_buttonaction2) {
                String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
                Intrinsics.checkNotNullParameter("openPopupKeyButton: Touch & Release ", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: Touch & Release ");
                if (value != null) {
                    value.setButtonPosition(2, posX, posY);
                }
            }
            if (actionGroup.getCheckedRadioButtonId() == R.id.radioButton_buttonaction3) {
                String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
                Intrinsics.checkNotNullParameter("openPopupKeyButton: Turbo-Mode", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: Turbo-Mode");
                if (value != null) {
                    value.setButtonPosition(3, posX, posY);
                }
            }
        } else if (stickGroup.getVisibility() == 0) {
            // Read once and shared by all three branches.
            int checkedRadioButtonId = stickGroup.getCheckedRadioButtonId();
            String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
            // radioButton7 gives 4 and radioButton8 gives 5; any other id, including -1 when
            // nothing is checked, falls to the normal-button case with code 1.
            if (checkedRadioButtonId == R.id.radioButton7) {
                Intrinsics.checkNotNullParameter("openPopupKeyButton: Move L Stick", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: Move L Stick");
                if (value != null) {
                    value.setButtonPosition(4, posX, posY);
                }
            } else if (checkedRadioButtonId != R.id.radioButton8) {
                Intrinsics.checkNotNullParameter("openPopupKeyButton: Normal Button", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: Normal Button");
                if (value != null) {
                    value.setButtonPosition(1, posX, posY);
                }
            } else {
                Intrinsics.checkNotNullParameter("openPopupKeyButton: Move R Stick", "msg");
                FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + "openPopupKeyButton: Move R Stick");
                if (value != null) {
                    value.setButtonPosition(5, posX, posY);
                }
            }
        }
        // Reached on every path where both numbers parsed, whichever group was visible.
        dialog.dismiss();
    }
}
