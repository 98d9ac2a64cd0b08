/*
 * Logs the complete, success and cancelled flags of an image mapping upload to Crashlytics. It
 * changes no state, so the one shared instance can be attached to any number of uploads.
 */
package app.mapping2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.UploadTask;

public final class MappingUploadLogger implements OnCompleteListener<UploadTask.TaskSnapshot> {
    public static final MappingUploadLogger INSTANCE = new MappingUploadLogger();

    @Override
    public final void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // For a failed upload the message reads "...Completed: true - Success: false - Cancelled:
        // false".
        String str = "popupUploadMappingData: Image Mapping Upload Completed: " + task.isComplete() + " - Success: " + task.isSuccessful() + " - Cancelled: " + task.isCanceled();
        FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("INFO: NavigationHub: " + str);
    }
}
