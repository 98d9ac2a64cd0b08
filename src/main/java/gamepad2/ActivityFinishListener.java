/*
 * Closes the gamepad option activity when the dialog this listener is attached to is dismissed;
 * the stored type is kept on the instance, but onDismiss does not read it.
 */
package gamepad2;

import android.content.DialogInterface;

import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;

/**
 * Class ActivityFinishListener. Finishes the option activity when the dialog is dismissed.
 */
public final class ActivityFinishListener implements DialogInterface.OnDismissListener {

    public final int type;
    public final GamepadOptionActivity activity;

    public ActivityFinishListener(GamepadOptionActivity activity, int type){
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
