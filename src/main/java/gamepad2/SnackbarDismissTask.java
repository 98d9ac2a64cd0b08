/*
 * Shows a GamepadOptionActivity's disconnect Snackbar when run, whatever kind was passed in: case
 * 0, case 1 and every other value follow identical steps. The activity and kind are fixed at
 * construction, but the snackbar field is read only at run time, so the activity must assign it
 * first.
 */
package gamepad2;

import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that shows the activity's snackBarDisconnect.
 */
public final class SnackbarDismissTask implements Runnable {
    /**
     * kind only chooses a switch branch, and no branch behaves differently from the others.
     */
    public final int kind;
    public final GamepadOptionActivity activity;

    /**
     * The activity comes first in the argument list and kind second.
     */
    public SnackbarDismissTask(GamepadOptionActivity gamepadOptionActivity, int i) {
        this.kind = i;
        this.activity = gamepadOptionActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                GamepadOptionActivity activity = this.activity;
                // A null activity fails fast with an exception before the field is read.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Snackbar snackbar = activity.snackBarDisconnect;
                // An unassigned snackBarDisconnect throws with the property name instead of
                // skipping the show.
                if (snackbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snackBarDisconnect");
                    throw null;
                }
                snackbar.show();
                return;
            }
            case 1: {
                GamepadOptionActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Snackbar snackbar = activity.snackBarDisconnect;
                if (snackbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snackBarDisconnect");
                    throw null;
                }
                snackbar.show();
                return;
            }
            default: {
                GamepadOptionActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Snackbar snackbar = activity.snackBarDisconnect;
                if (snackbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snackBarDisconnect");
                    throw null;
                }
                snackbar.show();
                return;
            }
        }
    }
}
