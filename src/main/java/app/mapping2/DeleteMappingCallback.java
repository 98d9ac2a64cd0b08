/*
 * Logs to Crashlytics whether a Firestore document task succeeded, as the deleteMappingGame
 * result. One shared, stateless INSTANCE serves every call.
 */
package app.mapping2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
public final class DeleteMappingCallback
implements OnCompleteListener<DocumentSnapshot> {
    public static final DeleteMappingCallback INSTANCE = new DeleteMappingCallback();

    public DeleteMappingCallback() {
    }

    @Override
    public final void onComplete(Task<DocumentSnapshot> task) {
        String string;
        // A failure only changes the logged text; the task's exception is neither read nor
        // rethrown.
        if (task.isSuccessful()) {
            string = "deleteMappingGame: Delete Success!";
        } else {
            string = "deleteMappingGame: Delete failure.";
        }
        FirebaseCrashlytics.getInstance().log("INFO: " + "NavigationHub" + ": " + string);
    }
}
