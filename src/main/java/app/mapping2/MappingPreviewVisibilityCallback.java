/*
 * Puts a downloaded preview image into a MappingItemDialogFragment, with the type meanings
 * reversed from MappingPreviewCallback. Here type 0 shows the mapping image and any other type
 * shows the background. On failure the mapping layout is hidden, while the background is left as
 * it was, with no local fallback.
 */
package app.mapping2;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;

public final class MappingPreviewVisibilityCallback implements OnCompleteListener<FileDownloadTask.TaskSnapshot> {
    public final int type;
    public final MappingItemDialogFragment fragment;
    public final File tempFile;

    @Override
    public final void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
        switch (type) {
            case 0: {
                MappingItemDialogFragment fragment = this.fragment;
                File tempFront = this.tempFile;
                // On success the image is set first, then the layout is shown, then the minimum
                // height is applied.
                if (task.isSuccessful()) {
                    ImageView imageMappingResult = fragment.imageMappingResult;
                    imageMappingResult.setImageURI(Uri.fromFile(tempFront));
                    View layoutMapping = fragment.layoutMapping;
                    layoutMapping.setVisibility(View.VISIBLE);
                    ImageView imageMappingResult2 = fragment.imageMappingResult;
                    // Minimum height is width * 9 / aspect in integer math. For example, 1080 * 9
                    // = 9720 and 9720 / 18 = 540. An aspect of 0 throws.
                    imageMappingResult2.setMinimumHeight(imageMappingResult2.getWidth() * 9 / fragment.getScreenAspect());
                    FirebaseCrashlytics.getInstance().log("INFO: MappingItemDialogFragment: onViewCreated: Added Mapping Image");
                } else {
                    View layoutMapping2 = fragment.layoutMapping;
                    // GONE removes the whole mapping block from the layout, not just its image.
                    layoutMapping2.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                MappingItemDialogFragment fragment = this.fragment;
                File tempBack = this.tempFile;
                // A failed background download changes nothing, so the view keeps whatever
                // visibility it had.
                if (task.isSuccessful()) {
                    ImageView imageMappingBack = fragment.imageMappingBackground;
                    imageMappingBack.setImageURI(Uri.fromFile(tempBack));
                    FirebaseCrashlytics.getInstance().log("INFO: MappingItemDialogFragment: onViewCreated: Added Background Image");
                    ImageView imageMappingBack2 = fragment.imageMappingBackground;
                    imageMappingBack2.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Type is the last argument. It decides which image the downloaded file belongs to.
     */
    public MappingPreviewVisibilityCallback(MappingItemDialogFragment fragment, File tempFile, int type) {
        this.type = type;
        this.fragment = fragment;
        this.tempFile = tempFile;
    }
}
