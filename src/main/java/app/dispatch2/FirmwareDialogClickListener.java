/*
 * Handles the buttons of firmware update dialogs for FirmwareUpdateActivity, choosing the action
 * by kind; every kind dismisses the dialog first. Kind 0 stops the update on the gamepad and
 * clears the stored update state, and kind 1 moves to the connecting status. Kind 2 reports a
 * declined download to analytics, and kind 3 clears the stored state and closes. Kinds 4 and 5
 * finish the activity, 5 also opening Bluetooth settings. Kinds 0 and 3 remove the same four
 * preference keys that FirmwareButtonClickListener kind 2 removes.
 */
package app.dispatch2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;
import com.dordavel.channel.plugin.android.ChannelIO;

import java.util.HashMap;

import app.listeners.AppLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles dialog button clicks for firmware updates.
 */
public final class FirmwareDialogClickListener implements DialogInterface.OnClickListener {
    public final FirmwareUpdateActivity activity;

    public FirmwareDialogClickListener(FirmwareUpdateActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Wire up to the relevant action when the dialog button is pressed.
        switch (kind) {
            case 0 -> {
                dialog.dismiss();
                // Send two control bytes to the gamepad, then disconnect it. The listener is
                // cleared first (as closeActivity does), so the disconnect does not reconnect and
                // resume the stopped update.
                activity.gamepad.sendCommand((byte) 0x8e);
                activity.gamepad.sendCommand((byte) 0x90);
                activity.gamepad.listener = null;
                activity.gamepad.disconnect();
                // The denied message appears only when commit reports the stored update state
                // removed.
                SharedPreferences sharedPreferences = activity.sharedPreferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                }
                if (sharedPreferences.edit().
                        remove("FWUpdate").
                        remove("targetAddress").
                        remove("fwFilePath").
                        remove("fwFileLocal").commit()) {
                    activity.showMessageResource(R.string.text_denied_download_update);
                }
            }
            case 1 -> {
                dialog.dismiss();
                activity.setInstallStatus(activity.statusConnecting);
            }
            case 2 -> {
                dialog.dismiss();
                activity.showMessageResource(R.string.text_denied_download_update);
                Bundle bundle = new Bundle();
                // fwVersion is sent as text, so a version of 12 is logged as "12".
                bundle.putString("TargetFirmware", String.valueOf(activity.fwVersion));
                bundle.putString("InstallResult", "Cancelled");
                bundle.putString("FailureReason", "Denied Download Update");
                // putAll runs after the three fixed keys, so a gamepad key with one of those names
                // replaces its value.
                bundle.putAll(activity.gamepad.toBundle());
                FirebaseAnalytics.getInstance(activity).logEvent("FirmwareResult", bundle);
                // With tracking on, every key of the same bundle is copied into a map, so
                // ChannelIO records an event matching the analytics one.
                if (AppLogger.trackingEnabled) {
                    HashMap<String, Object> map = new HashMap<>();
                    for (String k : bundle.keySet()) {
                        map.put(k, bundle.get(k));
                    }
                    ChannelIO.track("FirmwareResult", map);
                }
            }
            case 3 -> {
                dialog.dismiss();
                SharedPreferences sharedPreferences = activity.sharedPreferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                }
                if (sharedPreferences.edit().
                        remove("FWUpdate").
                        remove("targetAddress").
                        remove("fwFilePath").
                        remove("fwFileLocal").commit()) {
                    // The activity closes only if the commit succeeds; otherwise it stays open
                    // with the dialog gone.
                    activity.closeActivity();
                }
            }
            case 4 -> {
                dialog.dismiss();
                activity.finish();
            }
            case 5 -> {
                dialog.dismiss();
                activity.finish();
                // finish is requested first and the settings screen is started from the finishing
                // activity, so returning from settings does not land back on it.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                activity.startActivity(intent);
            }
        }
    }

    public final int kind;
}
