/*
 * Unpairs the gamepad tied to a tapped view and then tells the user how to reconnect it. The text
 * of the view's tag is the key looked up in GamepadAdminList; if no gamepad is found, the press
 * ends once the dialog is dismissed. Value 0 logs the step, disconnects, unpairs, and then shows a
 * reconnect dialog with a Bluetooth settings button. Any other value only unpairs and shows a
 * simpler reconnect dialog. Both follow-up dialogs refresh the fragment's gamepads when they are
 * dismissed.
 */
package firmware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.home.HomeFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.listeners.ClearDataDialogListener;
import app.listeners.DialogDismissClickListener;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

public final class UnpairDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which of the two unpair dialogs this listener handles
    public final int value;
    public final HomeFragment this$0;
    /**
     * The view whose tag names the gamepad to unpair; it must carry a non-null tag for the lookup
     * to run.
     */
    public final View view;

    public UnpairDialogClickListener(View view2, HomeFragment homeFragment, int i) {
        this.value = i;
        this.view = view2;
        this.this$0 = homeFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int message;
        switch (this.value) {
            case 0: {
                View view2 = this.view;
                HomeFragment homeFragment = this.this$0;
                dialog.dismiss();
                Gamepad gamepad = GamepadAdminList.INSTANCE.getGamepad(view2.getTag().toString());
                if (gamepad != null) {
                    // The description is handed to the Bluetooth settings button as the device
                    // extra, and the channel picks the message text.
                    String address = gamepad.description;
                    int type = gamepad.channel;
                    int icon = gamepad.getIconResource();
                    String logTag = gamepad.getLogTag();
                    String msg = "removePairOnConnection: " + gamepad.description;
                    FirebaseCrashlytics.getInstance().log("INFO: " + logTag + ": " + msg);
                    // This branch disconnects before removePair, while the other branch unpairs
                    // without disconnecting first.
                    gamepad.disconnect();
                    gamepad.removePair();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(homeFragment.requireContext())
                            .setTitle(R.string.text_reconnect).setIcon(icon);
                    // Channel 6 gets the message with the pairing button; every other channel gets the
                    // one without.
                    builder.setMessage(type != 6 ? R.string.text_unpair_bluetooth_without_pairing_button
                            : R.string.text_unpair_bluetooth_with_pairing_button);
                    builder.setPositiveButton(android.R.string.ok, DialogDismissClickListener.homeDismiss);
                    // Value 1 falls to the default branch of BluetoothSettingsDialogClickListener,
                    // so this button opens Bluetooth settings for this device.
                    builder.setNeutralButton(R.string.bluetooth_setting, new BluetoothSettingsDialogClickListener(homeFragment, address, 1));
                    // Values 1 and 2 both make HomeDialogDismissListener refresh the gamepads once
                    // this dialog closes.
                    builder.setOnDismissListener(new HomeDialogDismissListener(homeFragment, 1));
                    builder.create().show();
                }
                return;
            }
            default:
                View view2 = this.view;
                HomeFragment homeFragment = this.this$0;
                dialog.dismiss();
                Gamepad gamepad = GamepadAdminList.INSTANCE.getGamepad(view2.getTag().toString());
                if (gamepad != null) {
                    gamepad.removePair();
                    // This branch builds with the platform AlertDialog rather than the androidx
                    // one and offers no settings button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(homeFragment.requireContext());
                    builder.setTitle(R.string.text_reconnect);
                    builder.setIcon(gamepad.getIconResource());
                    if (gamepad.channel == 6) {
                        message = R.string.text_unpair_bluetooth_with_pairing_button;
                    } else {
                        message = R.string.text_unpair_bluetooth_without_pairing_button;
                    }
                    AlertDialog.Builder b = builder.setMessage(message).setPositiveButton(android.R.string.ok, ClearDataDialogListener.DISMISS_HOME).setOnDismissListener(new HomeDialogDismissListener(homeFragment, 2));
                    b.create().show();
                    return;
                }
                return;
        }
    }
}
