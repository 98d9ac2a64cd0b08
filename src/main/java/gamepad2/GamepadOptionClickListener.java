/*
 * Handles the option dialog buttons, with index choosing one of six actions on the default gamepad
 * from GamepadAdminList.INSTANCE. The actions are: select a gamepad from the address list, send a
 * command byte over Bluetooth and USB, remove the pairing, apply text input, send a rename
 * command, or remove the pairing after confirmation. Case 4 chains into the default case through a
 * confirmation dialog whose yes button is a new listener with index 5. The result dialogs of cases
 * 1, 2 and the default hand their dismissal to ActivityFinishListener.
 */
package gamepad2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import gamepad.GamepadCore;
import app.dispatch2.DialogDismissListener;
import app.listeners.ClearDataDialogListener;
import app.listeners.DialogClickListener;
import app.listeners.ForceCloseDialogListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class GamepadOptionClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final GamepadOptionActivity activity;

    public GamepadOptionClickListener(GamepadOptionActivity gamepadOptionActivity, int i) {
        this.index = i;
        this.activity = gamepadOptionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // channel stays null unless a default gamepad is found, which picks the message without
        // the pairing button below.
        Integer channel = null;
        int pairingMessage = R.string.text_unpair_bluetooth_with_pairing_button;
        // Fallback icon used when no default gamepad exists; otherwise it is replaced by that
        // gamepad's own icon.
        int disconnectIcon = R.drawable.ic_gamepad_disconnect;
        switch (this.index) {
            case 0: {
                GamepadOptionActivity optionActivity = this.activity;
                // Runs before the selection changes; which is the tapped row and indexes the
                // address list directly.
                optionActivity.prepareGamepadChange();
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                Object obj = gamepadAdminList.getAddressList().get(which);
                gamepadAdminList.selectGamepad((String) obj);
                // Blocks the calling thread for 800 ms before the dialog is dismissed.
                SystemClock.sleep(800);
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                GamepadOptionActivity optionActivity = this.activity;
                // The option dialog is dismissed first; without a default gamepad nothing else is
                // shown.
                dialogInterface.dismiss();
                Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (defaultGamepad != null) {
                    // Sends over each connected link, so a gamepad on both Bluetooth and USB
                    // receives the command byte twice.
                    if (defaultGamepad.isBluetoothConnected()) {
                        defaultGamepad.sendCommand((byte) -5);
                    }
                    if (defaultGamepad.isUsbConnected()) {
                        UsbGamepadThread usbGamepadThread = defaultGamepad.getUsbThread();
                        if (usbGamepadThread != null) {
                            String hex = "01feeffe02effeef".replace(" ", "");
                            int length = hex.length();
                            // Parses the hex text two digits per byte into an array of length / 2
                            // bytes rounded up; a pair such as "a3" becomes (10 << 4) + 3 = 163,
                            // stored as byte -93.
                            byte[] data = new byte[((length % 2) + (length / 2))];
                            for (int pos = 0; pos < length; pos += 2) {
                                data[pos / 2] = (byte) ((Character.digit(hex.charAt(pos), 16) << 4) + Character.digit(hex.charAt(pos + 1), 16));
                            }
                            // The USB path sends the same command byte as the Bluetooth path,
                            // followed by the parsed payload.
                            usbGamepadThread.sendShortEvent((byte) -5, data);
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(optionActivity);
                    builder.setTitle((int) R.string.text_clear_gamepad);
                    builder.setIcon(defaultGamepad.getIconResource());
                    builder.setMessage((int) R.string.text_clear_gamepad_finish);
                    builder.setPositiveButton(android.R.string.ok, DialogClickListener.gamepadDismiss);
                    // Dismissal of the result dialog goes to ActivityFinishListener with index 0;
                    // the unpair paths below use 1 and 2.
                    builder.setOnDismissListener(new ActivityFinishListener(optionActivity, 0));
                    builder.create().show();
                    return;
                }
                return;
            }
            case 2: {
                GamepadOptionActivity optionActivity = this.activity;
                dialogInterface.dismiss();
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                Gamepad defaultGamepad = gamepadAdminList.getDefaultGamepad();
                if (defaultGamepad != null) {
                    defaultGamepad.removePair();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(optionActivity);
                builder.setTitle((int) R.string.text_reconnect);
                // The default gamepad is looked up again for the icon and the channel, after
                // removePair has run.
                Gamepad iconGamepad = gamepadAdminList.getDefaultGamepad();
                if (iconGamepad != null) {
                    disconnectIcon = iconGamepad.getIconResource();
                }
                builder.setIcon(disconnectIcon);
                GamepadCore gamepadCore = gamepadAdminList.getDefaultGamepad();
                if (gamepadCore != null) {
                    channel = gamepadCore.channel;
                }
                // Only channel 6 selects the message mentioning the pairing button; a missing
                // gamepad or any other channel gets the other message.
                builder.setMessage((channel == null || channel.intValue() != 6) ? R.string.text_unpair_bluetooth_without_pairing_button : pairingMessage);
                builder.setPositiveButton(android.R.string.ok, DialogDismissListener.gamepadDismiss);
                builder.setOnDismissListener(new ActivityFinishListener(optionActivity, 1));
                builder.create().show();
                return;
            }
            case 3: {
                GamepadOptionActivity optionActivity = this.activity;
                dialogInterface.dismiss();
                // The input field's text is read at click time and passed to applyInput.
                EditText editText = optionActivity.input;
                optionActivity.applyInput(editText.getText().toString());
                return;
            }
            case 4: {
                GamepadOptionActivity optionActivity = this.activity;
                Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (defaultGamepad != null) {
                    byte[] names = optionActivity.nameBytes;
                    // Builds the command as a two-byte header, a fixed byte and then the name
                    // length, followed by the name bytes; a 5-byte name yields a 7-byte array.
                    byte[] copyOf = Arrays.copyOf(new byte[]{-96, (byte) names.length}, names.length + 2);
                    int length = names.length;
                    for (int pos = 0; pos < length; pos++) {
                        copyOf[pos + 2] = names[pos];
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("SetGamepadRename: cmd Length = ");
                    sb.append(copyOf.length);
                    // The total command length is logged before the data is sent.
                    defaultGamepad.logInfo(sb.toString());
                    defaultGamepad.sendData(copyOf);
                }
                // The crash reporter log line is written even when no default gamepad was found.
                FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
                logger.log("INFO: GamepadOptionActivity: onClick: write name");
                dialogInterface.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(optionActivity);
                builder.setIcon((int) R.drawable.ic_baseline_close_24);
                builder.setTitle((int) R.string.text_delete_gamepad);
                builder.setMessage((int) R.string.text_delete_gamepad_request);
                // Yes chains to a new listener with index 5, which runs the default case below.
                builder.setPositiveButton((int) R.string.yes, new GamepadOptionClickListener(optionActivity, 5));
                builder.setNegativeButton((int) R.string.no, ClearDataDialogListener.DISMISS_GAMEPAD_OPTION);
                // Not cancelable, so back presses and outside touches do not close it; only yes or
                // no do.
                builder.setCancelable(false);
                Dialog create = builder.create();
                create.show();
                return;
            }
            default: {
                // Reached for index 5 and any value outside 0 to 4; it matches case 2 apart from
                // the 100 ms pause, the positive button listener and the ActivityFinishListener
                // index.
                GamepadOptionActivity optionActivity = this.activity;
                dialogInterface.dismiss();
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                Gamepad defaultGamepad = gamepadAdminList.getDefaultGamepad();
                if (defaultGamepad != null) {
                    defaultGamepad.removePair();
                }
                // Blocks the calling thread for 100 ms after removePair, before the dialog is
                // built.
                SystemClock.sleep(100);
                AlertDialog.Builder builder = new AlertDialog.Builder(optionActivity);
                builder.setTitle((int) R.string.text_reconnect);
                Gamepad iconGamepad = gamepadAdminList.getDefaultGamepad();
                if (iconGamepad != null) {
                    disconnectIcon = iconGamepad.getIconResource();
                }
                builder.setIcon(disconnectIcon);
                GamepadCore gamepadCore = gamepadAdminList.getDefaultGamepad();
                if (gamepadCore != null) {
                    channel = gamepadCore.channel;
                }
                builder.setMessage((channel == null || channel.intValue() != 6) ? R.string.text_unpair_bluetooth_without_pairing_button : pairingMessage);
                builder.setPositiveButton(android.R.string.ok, ForceCloseDialogListener.DISMISS_GAMEPAD_OPTION_SECOND);
                builder.setOnDismissListener(new ActivityFinishListener(optionActivity, 2));
                builder.create().show();
                return;
            }
        }
    }
}
