package app.mapping2;

import androidx.appcompat.widget.g1_2;

/**
 * Logs the result of the mapping upload. It runs whether the task succeeded, failed or was
 * cancelled.
 */
public final class MappingUploadLogger implements r5.d_2 {
    public static final MappingUploadLogger INSTANCE = new MappingUploadLogger();

    @Override
    public final void a(r5.i_2 task) {
        String str = "popupUploadMappingData: Image Mapping Upload Completed: " + task.u() + " - Success: " + task.v() + " - Cancelled: " + task.t();
        g1_2.a("INFO: ", "NavigationHub", ": ", str, e.i_2.a(f9.a_2.a));
    }
}
