/*
 * Writes a fixed Crashlytics log line on click when the mode is 0, which is the mode of the shared
 * logListener instance. Any other mode makes onClick do nothing.
 */
package gamepad.ui;

import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class TouchLogClickListener implements View.OnClickListener {
    public static final TouchLogClickListener logListener = new TouchLogClickListener(0);

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: buttonSetTouch: onClick");
                return;
            }
        }
    }

    public TouchLogClickListener(int mode) {
        this.mode = mode;
    }
}
