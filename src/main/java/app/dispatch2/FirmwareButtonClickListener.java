/*
 * Routes presses on the firmware update screen to actions chosen by kind, working directly on
 * FirmwareUpdateActivity's fields for its current dialog, gamepad, preferences and status. Kind 0
 * asks the user to confirm cancelling the update and hands a yes to FirmwareDialogClickListener
 * kind 0. Kind 1 restarts the activity, and kind 2 clears the stored update state, unpairs the
 * gamepad and shows a reconnect dialog. Kind 3 closes the activity. The reconnect dialog's buttons
 * and cancel go to FirmwareDialogClickListener kinds 4 and 5 and FirmwareCancelListener, each of
 * which finishes the activity.
 */
package app.dispatch2;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles UI actions for firmware flows.
 */
public final class FirmwareButtonClickListener implements View.OnClickListener {
    public final FirmwareUpdateActivity activity;

    public FirmwareButtonClickListener(FirmwareUpdateActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Wire up to the relevant action when the view is pressed.
        switch (kind) {
            case 0 -> {
                // The previous dialog is dismissed before activity.dialog is replaced, so it is
                // not left open with nothing referring to it.
                AlertDialog dialog = activity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.dialog = new AlertDialog.Builder(activity).
                        setTitle(R.string.firmware_update).
                        setMessage(R.string.question_cancel_update_all).
                        setPositiveButton(android.R.string.ok,
                                new FirmwareDialogClickListener(activity, 0)).
                        setNegativeButton(android.R.string.cancel,
                                DialogDismissListener.firmwareDismiss).create();
                if (activity.dialog != null) {
                    activity.dialog.show();
                }
            }
            case 1 -> {
                FirebaseCrashlytics.getInstance().log("INFO: FWUpdate: ** Pressed buttonRestart **");
                // The activity finishes and then relaunches with its own intent, adding fwStatus
                // so the new instance receives the current status.
                activity.finish();
                activity.getIntent().putExtra("fwStatus", activity.status);
                activity.startActivity(activity.getIntent());
            }
            case 2 -> {
                // Clear the saved update state, unpair and ask the user to reconnect.
                int icon1 = activity.gamepad.getIconResource();
                int channel = activity.gamepad.channel;
                String msg = ("CloseActivityAndRemove: " + channel);
                FirebaseCrashlytics.getInstance().log("INFO: FWUpdate: " + msg);
                activity.unregisterBluetoothReceiver();
                AlertDialog dialog = activity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                SharedPreferences sharedPreferences = activity.sharedPreferences;
                // A null field throws UninitializedPropertyAccessException, as for an unset Kotlin
                // lateinit property.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                }
                // The reconnect dialog and the unpairing happen only when commit reports the keys
                // removed; if the write fails, nothing more is done.
                if (sharedPreferences.edit().
                        remove("FWUpdate").
                        remove("targetAddress").
                        remove("fwFilePath").
                        remove("fwFileLocal").commit()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(R.string.text_reconnect);
                    try {
                        // If setting the icon throws, the dialog is built without one.
                        builder.setIcon(icon1);
                    } catch (Exception e) {
                        // Ignored
                    }
                    try {
                        // Channel 6 gets the message that mentions a pairing button; every other
                        // channel, or a failure here, gets the one without it.
                        if (channel == 6) {
                            builder.setMessage(R.string.text_unpair_bluetooth_with_pairing_button);
                        } else {
                            builder.setMessage(R.string.text_unpair_bluetooth_without_pairing_button);
                        }
                    } catch (Exception e) {
                        builder.setMessage(R.string.text_unpair_bluetooth_without_pairing_button);
                    }
                    builder.setPositiveButton(android.R.string.ok, new FirmwareDialogClickListener(activity, 4));
                    builder.setNeutralButton(R.string.bluetooth_setting, new FirmwareDialogClickListener(activity, 5));
                    builder.setOnCancelListener(new FirmwareCancelListener(activity));
                    builder.create().show();
                    activity.gamepad.listener = null;
                    activity.gamepad.removePair();
                }
            }
            case 3 -> {
                activity.closeActivity();
            }
        }
    }

    public final int kind;
}
