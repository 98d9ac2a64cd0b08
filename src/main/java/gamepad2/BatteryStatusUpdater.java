/*
 * Runnable that refreshes a gamepad options screen for one pad. It sets the battery icon from the
 * core's battery reading, writes a Crashlytics breadcrumb, and enables or disables the rename
 * control. The activity, core, pad and value are all captured in the constructor and read only
 * when run executes, so the activity's views and its changeName field must exist by then.
 */
package gamepad2;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;
import gamepad.GamepadCore;

public final class BatteryStatusUpdater implements Runnable {
    public final GamepadOptionActivity activity;
    public final GamepadCore gamepadCore;
    public final Gamepad gamepadItem;
    public final float batteryValue;

    public BatteryStatusUpdater(GamepadOptionActivity gamepadOptionActivity, GamepadCore gamepadCore, Gamepad gamepad, float f) {
        this.activity = gamepadOptionActivity;
        this.gamepadCore = gamepadCore;
        this.gamepadItem = gamepad;
        this.batteryValue = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GamepadOptionActivity activity = this.activity;
        GamepadCore gamepadCore = this.gamepadCore;
        Gamepad gamepadItem = this.gamepadItem;
        float batteryValue = this.batteryValue;
        // Each captured reference is checked before any view is touched, so a null argument fails
        // here with an exception rather than partway through the UI update.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(gamepadCore, "$gamepadCore");
        Intrinsics.checkNotNullParameter(gamepadItem, "$it");
        ((ImageView) activity.findViewById(R.id.imageView_battery)).setImageResource(Gamepad.batteryIcon(gamepadCore.getBattery()));
        // The icon comes from gamepadCore's battery, but the log records gamepadItem's battery
        // next to batteryValue; batteryValue is used only in this message.
        String msg = "getBatteryPercent: Battery: " + gamepadItem.getBattery() + " / value: " + batteryValue;
        Intrinsics.checkNotNullParameter(msg, "msg");
        FirebaseCrashlytics.getInstance().log("INFO: " + "GamepadOptionActivity" + ": " + msg);
        FrameLayout changeName = activity.changeName;
        // changeName is a late-assigned activity field, so running before the activity sets it
        // throws with the property name instead of a bare NullPointerException.
        if (changeName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("changeName");
            throw null;
        }
        // The control's enabled state is recomputed from the pad on every run, not cached.
        changeName.setEnabled(gamepadItem.supportsNameChange());
    }
}
