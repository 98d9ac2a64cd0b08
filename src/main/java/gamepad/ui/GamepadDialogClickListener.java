/*
 * Handles clicks on three buttons of the gamepad test screen. The mode given at construction fixes
 * which of three behaviours an instance has, and every behaviour acts on the TestGamepadActivity
 * it holds. Two modes open an AlertDialog built on that activity. The third resets the activity's
 * state and closes it.
 */
package gamepad.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.test.TestGamepadActivity;

import app.listeners.DialogOptionClickListener;

import gamepad2.DialogClickListener;
import gamepad2.GamepadAdminList;

import kotlin.jvm.internal.Intrinsics;

// mode 0: virtual device notice, 1: close the test screen, otherwise: choose another gamepad
public final class GamepadDialogClickListener implements View.OnClickListener {
    public final int mode;

    public final TestGamepadActivity activity;

    @Override
    public final void onClick(View view) {
        // Any mode other than 0 or 1 falls through to the gamepad chooser, so a new mode value
        // needs its own case here.
        switch (mode) {
            case 0: {
                TestGamepadActivity testActivity = activity;
                Intrinsics.checkNotNullParameter(testActivity, "this$0");
                // The title is read from the activity's gamepadInput when the click happens, so
                // that field must be non-null by then.
                new AlertDialog.Builder(testActivity).setTitle(testActivity.gamepadInput.getName()).setMessage(R.string.text_error_detect_virtual_device_desc).setPositiveButton(android.R.string.ok, new DialogOptionClickListener(testActivity)).create().show();
                return;
            }
            case 1: {
                TestGamepadActivity testActivity = activity;
                Intrinsics.checkNotNullParameter(testActivity, "this$0");
                testActivity.resetState();
                testActivity.finish();
                return;
            }
            default: {
                TestGamepadActivity testActivity = activity;
                Intrinsics.checkNotNullParameter(testActivity, "this$0");
                // Both the item listener's default address and the list of names are read from
                // GamepadAdminList at click time, not when the listener is built.
                DialogClickListener listener = new DialogClickListener(testActivity, GamepadAdminList.INSTANCE.getDefaultAddress2());
                new AlertDialog.Builder(testActivity).setTitle(R.string.text_change_gamepad).setItems(GamepadAdminList.INSTANCE.getGamepadNames(), listener).create().show();
            }
        }
    }

    public GamepadDialogClickListener(TestGamepadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
