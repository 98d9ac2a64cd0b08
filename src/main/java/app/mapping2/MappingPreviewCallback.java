/*
 * Finishes the download of a preview image into a temporary file and shows it in a
 * MappingItemDialogFragment. Type 0 handles the background image, and any other type handles the
 * mapping image. The callback reads and changes the fragment's view fields directly, so they must
 * be set before the task completes. Only the background path falls back to a local file when the
 * download fails.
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

public final class MappingPreviewCallback implements OnCompleteListener<FileDownloadTask.TaskSnapshot> {
    /**
     * 0 selects the background branch. Any other value selects the mapping-image branch.
     */
    public final int type;
    public final MappingItemDialogFragment fragment;
    /**
     * The target of the download. It is read only when the task succeeded.
     */
    public final File tempFile;

    @Override
    public final void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
        switch (type) {
            case 0: {
                // Background image: fall back to the user's own image when the download failed
                MappingItemDialogFragment fragment = this.fragment;
                File tempBack = this.tempFile;
                // The image is loaded from the downloaded temporary file by URI.
                if (task.isSuccessful()) {
                    ImageView imageMappingBack = fragment.imageMappingBackground;
                    imageMappingBack.setImageURI(Uri.fromFile(tempBack));
                    FirebaseCrashlytics.getInstance().log("INFO: MappingItemDialogFragment: onViewCreated: Added Background Image");
                } else {
                    // fileBack comes from the fragment and is tried only after a failed download.
                    File fileBack = fragment.fileBack;
                    // Without a local file the background becomes INVISIBLE, not GONE, so it
                    // keeps its space in the layout.
                    if (!fileBack.exists()) {
                        ImageView imageMappingBack = fragment.imageMappingBackground;
                        imageMappingBack.setVisibility(View.INVISIBLE);
                        return;
                    }
                    ImageView imageMappingBack = fragment.imageMappingBackground;
                    imageMappingBack.setImageURI(Uri.fromFile(fileBack));
                    FirebaseCrashlytics.getInstance().log("INFO: MappingItemDialogFragment: onViewCreated: Using user Background Image");
                }
                // Reached by both the success branch and the local-file branch, so the background
                // ends up VISIBLE.
                ImageView imageMappingBack = fragment.imageMappingBackground;
                imageMappingBack.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                MappingItemDialogFragment fragment = this.fragment;
                File tempFront = this.tempFile;
                View layoutMapping;
                // Defaults to VISIBLE. It becomes GONE only when the task failed.
                int visibility = View.VISIBLE;
                if (task.isSuccessful()) {
                    ImageView imageMappingResult = fragment.imageMappingResult;
                    imageMappingResult.setImageURI(Uri.fromFile(tempFront));
                    ImageView imageMappingResult2 = fragment.imageMappingResult;
                    // Integer math: width times 9 divided by the screen aspect, so width 1600 with
                    // aspect 16 gives 14400 / 16 = 900. An aspect of 0 would throw
                    // ArithmeticException.
                    imageMappingResult2.setMinimumHeight(imageMappingResult2.getWidth() * 9 / fragment.getScreenAspect());
                    FirebaseCrashlytics.getInstance().log("INFO: MappingItemDialogFragment: onViewCreated: Added Mapping Image");
                    layoutMapping = fragment.layoutMapping;
                } else {
                    // A failed download never touches imageMappingResult and only hides its
                    // container.
                    layoutMapping = fragment.layoutMapping;
                    visibility = View.GONE;
                }
                layoutMapping.setVisibility(visibility);
                return;
            }
        }
    }

    /**
     * Type comes last in the argument list, though it is assigned first.
     */
    public MappingPreviewCallback(MappingItemDialogFragment fragment, File tempFile, int type) {
        this.type = type;
        this.fragment = fragment;
        this.tempFile = tempFile;
    }
}
