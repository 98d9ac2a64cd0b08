/*
 * Receives the result of a PixelCopy request, and on success writes the bitmap to the target file
 * as WebP at the activity's imageQuality. It then makes the activity's background view and text
 * monitor visible. Other result codes leave the file and views untouched, and every exception is
 * rethrown unchanged.
 */
package app.mapping;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotSaver implements PixelCopy.OnPixelCopyFinishedListener {
  
  public final File file;
  public final Bitmap bitmap;
  public final KeyMappingActivity activity;

  public ScreenshotSaver(File f, Bitmap b, KeyMappingActivity d) {
    super();
    this.file = f;
    this.bitmap = b;
    this.activity = d;
  }
  
  @Override
  public final void onPixelCopyFinished(int result) {
    try {
      File f = this.file;
      Bitmap b = this.bitmap;
      KeyMappingActivity d = this.activity;
      if (result == PixelCopy.SUCCESS) {
        // The stream creates the file or truncates an existing one, so each capture replaces the
        // last.
        FileOutputStream outputStream = new FileOutputStream(f);
        // deprecated WEBP
        Bitmap.CompressFormat format = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
            Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
        try {
          // Bitmap.compress takes quality in the 0 to 100 range.
          b.compress(format, d.imageQuality, outputStream);
          outputStream.flush();
        } finally {
          // Closing in finally releases the file even when compress or flush throws.
          outputStream.close();
        }
        ImageView image = d.backgroundView;
        if (image != null) {
          image.setVisibility(View.VISIBLE);
          TextView text = d.textMonitor;
          if (text != null) {
            text.setVisibility(View.VISIBLE);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
          throw null;
        }
      }
    } catch (Throwable error) {
      // Lets checked exceptions such as IOException escape a callback that declares none.
      throw rethrow(error);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original throwable is thrown as is; the return type
    // lets callers write throw.
    throw (T) thrown;
  }
}
