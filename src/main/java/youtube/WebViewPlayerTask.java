/*
 * Runnable that refreshes the battery icon on a ButtonOptionActivity from a given GamepadCore's
 * reading, then logs a line to Firebase Crashlytics with the default gamepad's battery and the
 * stored value. The constructor sets kind 2 and run has only a default branch, so every run takes
 * this path. The icon view is found by id on each run, so the activity's layout must contain
 * R.id.imageView_battery.
 */
package youtube;

import android.widget.ImageView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;

import gamepad.GamepadCore;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class WebViewPlayerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final float value;

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                ButtonOptionActivity buttonOptionActivity = (ButtonOptionActivity) this.target;
                GamepadCore gamepadCore = (GamepadCore) this.arg;
                float f = this.value;
                // The icon comes from the passed gamepad, while the logged reading comes from
                // GamepadAdminList's default gamepad, which need not be the same device.
                ImageView imageView = (ImageView) buttonOptionActivity.findViewById(R.id.imageView_battery);
                imageView.setImageResource(Gamepad.batteryIcon(gamepadCore.getBattery()));
                StringBuilder builder = new StringBuilder().append("getBatteryPercent: Battery: ");
                GamepadCore currentGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                // With no default gamepad, the builder appends the text "null" in place of a
                // number, e.g. "getBatteryPercent: Battery: null / value: 0.5".
                String batteryPercent = builder
                        .append(currentGamepad == null ? null : Integer.valueOf(currentGamepad.getBattery()))
                        .append(" / value: ").append(f).toString();
                FirebaseCrashlytics.getInstance().log("INFO: ButtonOptionActivity: " + batteryPercent);
                break;
        }
    }

    public WebViewPlayerTask(ButtonOptionActivity activity, GamepadCore gamepadCore, float value) {
        this.kind = 2;
        this.target = activity;
        this.arg = gamepadCore;
        this.value = value;
    }
}
