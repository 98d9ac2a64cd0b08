/*
 * Logs the complete, success and cancelled flags of an image capture upload to Crashlytics under
 * the NavigationHub prefix. It holds no state, so the single instance can be reused for every
 * upload.
 */
package app.mapping2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.UploadTask;

public final class UploadCompletedLogger implements OnCompleteListener<UploadTask.TaskSnapshot> {
    public static final UploadCompletedLogger INSTANCE = new UploadCompletedLogger();

    @Override
    public final void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // A cancelled upload logs "Success: false - Cancelled: true".
        String str = "popupUploadMappingData: Image Capture Upload Completed: " + task.isComplete() + " - Success: " + task.isSuccessful() + " - Cancelled: " + task.isCanceled();
        FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("INFO: NavigationHub: " + str);
    }
}
