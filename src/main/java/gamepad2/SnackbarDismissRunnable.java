/*
 * Runnable holding a ButtonOptionActivity and an action code; the snackbar is read from the
 * activity when run() executes, not at construction, so whatever snackBarDisconnect holds at that
 * moment is the one used.
 */
package gamepad2;

import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;
import com.google.android.material.snackbar.Snackbar;
import kotlin.jvm.internal.Intrinsics;

/**
 * Calls show() on the activity's disconnect snackbar. Both action values take the same path.
 */
public final class SnackbarDismissRunnable implements Runnable {
  public final int action;
  public final ButtonOptionActivity activity;

  public SnackbarDismissRunnable(ButtonOptionActivity buttonOptionActivity, int i) {
    this.action = i;
    this.activity =  buttonOptionActivity;
  }

  @Override
  public final void run() {
    int i = this.action;
    if (i == 0) {
      ButtonOptionActivity buttonOptionActivity = this.activity;
      Intrinsics.checkNotNullParameter(buttonOptionActivity, "this$0");
      // If snackBarDisconnect is still null when this runs, a Kotlin uninitialized-property
      // exception is thrown instead of showing anything.
      Snackbar snackbar = buttonOptionActivity.snackBarDisconnect;
      if (snackbar != null) {
        snackbar.show();
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("snackBarDisconnect");
        throw null;
      }
    } else {
      ButtonOptionActivity buttonOptionActivity2 = this.activity;
      Intrinsics.checkNotNullParameter(buttonOptionActivity2, "this$0");
      Snackbar snackbar2 = buttonOptionActivity2.snackBarDisconnect;
      if (snackbar2 != null) {
        snackbar2.show();
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("snackBarDisconnect");
        throw null;
      }
    }
  }
}
