/*
 * Runs as a coroutine body that captures the activity's window into a bitmap sized from
 * screenSizeX and screenSizeY. On API 26 and later, PixelCopy fills the bitmap and ScreenshotSaver
 * receives the result on the main thread. If the request throws, a warning goes to Crashlytics and
 * the activity's views are shown. Older versions delete the saved file and post DeferredAction 18
 * to the UI thread.
 */
package app.mapping;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ErrorLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import java.io.File;

// Async task
public final class ScreenshotTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  
  public final KeyMappingActivity activity;
  
  // Coroutine body for takeScreenshot. create() and invoke() build fresh instances bound to the same
  // activity, so the activity is the only state carried over.
  public ScreenshotTask(KeyMappingActivity activity, Continuation<?> c) {
    // Arity 2 matches Function2's arguments, the scope and the continuation.
    super(2, (Continuation) c);
    this.activity = activity;
  }
  
  @Override
  public final Continuation<Unit> create(Object value, Continuation<?> completion) {
    return (Continuation<Unit>) (Continuation) new ScreenshotTask(activity, (Continuation) completion);
  }
  
  @Override
  public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
    // Each call runs a fresh instance bound to the same activity.
    return new ScreenshotTask(activity, completion).invokeSuspend(Unit.INSTANCE);
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    // A failed resume result is rethrown here before any work starts.
    ResultKt.throwOnFailure(result);
    // screenshot info message
    int width = (int) this.activity.screenSizeX;
    int height = (int) this.activity.screenSizeY;
    String msg = "takeScreenshot: ScreenSizeX = " + (width) + " * ScreenSizeY = " + (height);
    Intrinsics.checkNotNullParameter(msg, "msg");
    FirebaseCrashlytics.getInstance().log("INFO: KeyMappingActivity: " + msg);
    
    // Sizes summing below 3, such as 0 by 0 or 1 by 1, end the task without capturing.
    if (width + height < 3) {
      return Unit.INSTANCE;
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // With screenshotName "a", the path is cacheDir/saved-a.webp, and ScreenshotSaver later writes
    // to it.
    File file = new File(this.activity.getCacheDir() + "/saved-" + this.activity.screenshotName + ".webp");
    // PixelCopy.request for a Window needs API 26 (O).
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? true : false) {
      try {
        // The request is asynchronous, so this method returns before the image is written.
        PixelCopy.request(this.activity.getWindow(), bitmap,
            new ScreenshotSaver(file, bitmap, this.activity), new Handler(Looper.getMainLooper()));
      } catch (Exception e) {
        String msgA = "WARN: ";
        String msgB = "KeyMappingActivity";
        String msgC = ": ";
        // The text returned by ErrorLogger becomes the tail of the Crashlytics line.
        String msgD = ErrorLogger.logWarning(e, "takeScreenshot: Failed Capture image. because ", "msg", "KeyMappingActivity");
        StringBuilder sb = new StringBuilder();
        sb.append(msgA)
            .append(msgB)
            .append(msgC)
            .append(msgD);
        String msgE = sb.toString();
        FirebaseCrashlytics.getInstance().log(msgE);
        ImageView image = this.activity.backgroundView;
        // On failure the views are shown the same way as after a successful save.
        if (image != null) {
          ((View) image).setVisibility(View.VISIBLE);
          TextView text = this.activity.textMonitor;
          if (text != null) {
            ((View) text).setVisibility(View.VISIBLE);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
          throw null;
        }
      }
    } else {
      // delete temporary file
      if (file.exists()) {
        // Removes a capture left under the same name by an earlier run.
        file.delete();
      }
      this.activity.runOnUiThread(new DeferredAction(this.activity, 18));
    }
    // Every path that does not throw ends with Unit.
    return Unit.INSTANCE;
  }
}
