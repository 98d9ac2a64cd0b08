/*
 * Shared completion listener that logs, under the tag GoogleActivity, whether the finished task
 * succeeded and completed; it changes no state.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmailUpdateLogger implements OnCompleteListener {
    public static final EmailUpdateLogger INSTANCE = new EmailUpdateLogger();

    @Override
    public final void onComplete(Task task) {
        Log.i("GoogleActivity", "updateUI-updateEmail: " + task.isSuccessful() + " - " + task.isComplete());
    }
}
