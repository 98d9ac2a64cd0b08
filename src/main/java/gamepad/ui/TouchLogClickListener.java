package gamepad.ui;

import android.view.View;

import com.tellaren.shaksapp.test.TestGamepadActivity;

import util.Logger;

import app.AppContext;

public final class TouchLogClickListener implements View.OnClickListener {
    /**
     * Both shared instances hold only the mode, so one object can serve any number of views.
     */
    public static final TouchLogClickListener logListener = new TouchLogClickListener(0);

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                int id = TestGamepadActivity.ID;
                Logger.get(AppContext.INSTANCE).info("INFO: TestGamepadActivity: buttonSetTouch: onClick");
                return;
            }
        }
    }

    public TouchLogClickListener(int mode) {
        this.mode = mode;
    }
}
