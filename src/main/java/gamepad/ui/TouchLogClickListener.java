package gamepad.ui;

import android.view.View;

import com.dordavel.channel.plugin.android.view.toast.SocketErrorToast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class TouchLogClickListener implements View.OnClickListener {
    /**
     * Both shared instances hold only the mode, so one object can serve any number of views.
     */
    public static final TouchLogClickListener logListener = new TouchLogClickListener(0);

    public static final TouchLogClickListener toastListener = new TouchLogClickListener(1);

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: buttonSetTouch: onClick");
                return;
            }
            // Every mode other than 0 goes here.
            default:
                SocketErrorToast.a(view);
        }
    }

    public TouchLogClickListener(int mode) {
        this.mode = mode;
    }
}
