package com.tellaren.shaksapp.gamepad;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellaren.shaksapp.R;

import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;
import gamepad2.ButtonMatchClickListener;
import gamepad2.ButtonOptionClickListener;
import gamepad2.ButtonOptionDialog;
import gamepad2.ButtonVibrationClickListener;
import gamepad2.CommandFrameSender;
import gamepad2.ExtendedCommandFrameSender;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import gamepad2.SnackbarDismissRunnable;
import youtube.WebViewPlayerTask;

/**
 * Button options of the default gamepad (written from its callers): the O button's function
 * (mode 0) and the extra button's (mode 1), read from the pad's 0xA2 config; the button remap
 * (mode 2, the pad's 0xB3 answer) and the vibration levels (mode 3, its 0xB2 answer). Each is set
 * in a ButtonOptionDialog sheet.
 */
public final class ButtonOptionActivity extends AppCompatActivity
        implements GamepadCallbacks, ButtonOptionDialog.SettingsCallback {

    /** Shown while the pad is disconnected; its action reconnects. */
    public Snackbar snackBarDisconnect;
    public ImageView battery;
    public TextView textName;
    /** The data of the pad's last 0xA2 config report, without the report header. */
    public byte[] config = new byte[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_option);
        FirebaseCrashlytics.getInstance().log("** Move to ButtonOptionActivity **");
        battery = findViewById(R.id.imageView_battery);
        textName = findViewById(R.id.textView_gamepad);
        snackBarDisconnect = Snackbar.make(findViewById(R.id.layout_button_option), R.string.text_disconnected_gamepad, Snackbar.LENGTH_INDEFINITE);
        // Touch mode (5) is the key mapping mode: the pad's buttons are not changed there.
        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        boolean mapping = gamepad != null && gamepad.status == 5;
        // USB supports mode 0 only: a USB pad's remap and vibration cards open the sheet's not-supported notice.
        boolean usb = gamepad != null && gamepad.isUsbConnected();
        findViewById(R.id.card_controller).setOnClickListener(new ButtonOptionClickListener(this, 1));
        snackBarDisconnect.setAction(R.string.text_reconnect, new ButtonOptionClickListener(this, 0));
        findViewById(R.id.card_option_button).setOnClickListener(new ButtonOptionClickListener(this, mapping ? 4 : 2));
        findViewById(R.id.card_extra_option).setOnClickListener(new ButtonOptionClickListener(this, mapping ? 4 : 3));
        findViewById(R.id.card_button_match).setOnClickListener(mapping ? new ButtonOptionClickListener(this, 4) : usb ? v -> showOptionDialog(2, config) : ButtonMatchClickListener.INSTANCE);
        findViewById(R.id.card_button_vibration).setOnClickListener(mapping ? new ButtonOptionClickListener(this, 4) : usb ? v -> showOptionDialog(3, config) : ButtonVibrationClickListener.INSTANCE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (gamepad == null) {
            finish();
            return;
        }
        gamepad.listener = this;
        textName.setText(gamepad.deviceName);
        battery.setImageResource(Gamepad.batteryIcon(gamepad.getBattery()));
        if (gamepad.isConnected()) {
            gamepad.checkDeviceConfigs();
        } else {
            gamepad.connect();
        }
    }

    /** The O button (mode 0). */
    public static void onOptionClick(ButtonOptionActivity activity, View view) {
        activity.showOptionDialog(0, activity.config.clone());
    }

    /** The extra button (mode 1). */
    public static void onExtraOptionClick(ButtonOptionActivity activity, View view) {
        activity.showOptionDialog(1, activity.config.clone());
    }

    /** Opens the sheet for a mode; modes 2 and 3 save through their frame senders. */
    public void showOptionDialog(int mode, byte[] settingBytes) {
        ButtonOptionDialog dialog = new ButtonOptionDialog(GamepadAdminList.INSTANCE.getDefaultGamepad(), mode);
        dialog.settingBytes = settingBytes;
        dialog.settingsCallback = mode == 2 ? new CommandFrameSender() : mode == 3 ? new ExtendedCommandFrameSender() : this;
        dialog.show(getSupportFragmentManager(), "ButtonOptionDialog");
    }

    /** Modes 0 and 1 send the sheet's packet as is. */
    @Override
    public void onSettingsChanged(byte[] settings) {
        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (gamepad != null) {
            gamepad.sendData(settings);
        }
    }

    @Override
    public void onBatteryChanged(GamepadCore gamepadCore, float value) {
        runOnUiThread(new WebViewPlayerTask(this, gamepadCore, value));
    }

    @Override
    public void onConnected(GamepadCore gamepadCore) {
        gamepadCore.checkDeviceConfigs();
        runOnUiThread(() -> {
            snackBarDisconnect.dismiss();
            battery.setImageResource(Gamepad.batteryIcon(gamepadCore.getBattery()));
        });
    }

    /**
     * The 0xB3 (custom buttons) and 0xB2 (haptics) answers open their sheet with the whole report,
     * whose data starts at byte 3; any other data is the 0xA2 config (over Bluetooth a report
     * whose data starts at byte 3, over USB the data alone).
     */
    @Override
    public void onDataReceived(GamepadCore gamepadCore, byte[] data) {
        GamepadCallbacks.CallbacksDefaults.checkArguments(this, gamepadCore, data);
        if (data.length > 0 && (data[0] == (byte) 0xB3 || data[0] == (byte) 0xB2)) {
            runOnUiThread(() -> showOptionDialog(data[0] == (byte) 0xB3 ? 2 : 3, data));
        } else if (gamepadCore.isBluetoothConnected() && data.length > 3 && data[0] == (byte) 0xA2) {
            config = java.util.Arrays.copyOfRange(data, 3, data.length);
        } else {
            config = data.clone();
        }
    }

    @Override
    public void onDisconnected(GamepadCore gamepadCore) {
        runOnUiThread(new SnackbarDismissRunnable(this, 0));
    }

    @Override
    public void onLog(int priority, String tag, String message) {
    }
}
