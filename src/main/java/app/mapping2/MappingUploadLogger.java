package app.mapping2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;

/**
 * Logs the result of the mapping upload. It runs whether the task succeeded, failed or was
 * cancelled.
 */
public final class MappingUploadLogger implements OnCompleteListener {
    public static final MappingUploadLogger INSTANCE = new MappingUploadLogger();

    @Override
    public final void onComplete(Task task) {
        String str = "popupUploadMappingData: Image Mapping Upload Completed: " + task.isComplete() + " - Success: " + task.isSuccessful() + " - Cancelled: " + task.isCanceled();
        FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log("INFO: NavigationHub: " + str);
    }
}
