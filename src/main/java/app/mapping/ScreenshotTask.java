package app.mapping;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppContext;
import app.listeners.ErrorLogger;
import app.logging.Logger2;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import java.io.File;

// Async task
@ei.e_2(c = "com.tellaren.shaksapp.services.KeyMappingActivity$takeScreenshot$2", f = "KeyMappingActivity.kt", l = {}, m = "invokeSuspend")
public final class ScreenshotTask extends ei.h_2 implements ki.p_2 {
  
  public final KeyMappingActivity activity;
  
  // Coroutine body for takeScreenshot. a() and h() build fresh instances bound to the same
  // activity, so the activity is the only state carried over.
  public ScreenshotTask(KeyMappingActivity activity, ci.d_2<? super ScreenshotTask> c) {
    super(2, (ci.d_2) c);
    this.activity = activity;
  }
  
  @Override
  public final ci.d_2<zh.h_2> a(Object value, ci.d_2<?> completion) {
    return (ci.d_2<zh.h_2>) (ci.d_2) new ScreenshotTask(activity, (ci.d_2) completion);
  }
  
  @Override
  public Object h(Object obj, Object obj2) {
    ti.x_2 scope = (ti.x_2) obj;
    ci.d_2 completion = (ci.d_2) obj2;
    return new ScreenshotTask(activity, completion).k(zh.h_2.a);
  }
  
  @Override
  public final Object k(Object result) {
    e.j_2.j(result);
    // screenshot info message
    int width = (int) this.activity.screenSizeX;
    // Screen sizes are truncated from their stored values to int.
    int height = (int) this.activity.screenSizeY;
    String msg = "takeScreenshot: ScreenSizeX = " + (width) + " * ScreenSizeY = " + (height);
    p1.x_2.e(msg, "msg");
    Logger2.getInstance(AppContext.context).log("INFO: KeyMappingActivity: " + msg);
    
    // Sizes summing below 3, such as 0 by 0, return without capturing anything.
    if (width + height < 3) {
      return zh.h_2.a;
    }
    // ARGB_8888 takes 4 bytes per pixel, so 1080 by 2400 needs about 10.4 MB.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The path is cacheDir/saved-<screenshotName>.webp, and a later capture with the same name
    // overwrites it.
    File file = new File(this.activity.getCacheDir() + "/saved-" + this.activity.screenshotName + ".webp");
    // PixelCopy.request for a Window needs API 26 (O).
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? true : false) {
      try {
        // The copy finishes asynchronously, and ScreenshotSaver gets the result on the main
        // looper, so it touches views on the UI thread.
        PixelCopy.request(this.activity.getWindow(), bitmap,
            new ScreenshotSaver(file, bitmap, this.activity), new Handler(Looper.getMainLooper()));
      } catch (Exception e) {
        String msgA = "WARN: ";
        String msgB = "KeyMappingActivity";
        String msgC = ": ";
        String msgD = ErrorLogger.logWarning(e, "takeScreenshot: Failed Capture image. because ", "msg", "KeyMappingActivity");
        StringBuilder sb = new StringBuilder();
        sb.append(msgA)
            .append(msgB)
            .append(msgC)
            .append(msgD);
        String msgE = sb.toString();
        Logger2.getInstance(AppContext.context).log(msgE);
        // If the copy cannot be started, the same two views are still shown, as after a successful
        // save.
        ImageView image = this.activity.backgroundView;
        if (image != null) {
          ((View) image).setVisibility(View.VISIBLE);
          TextView text = this.activity.textMonitor;
          if (text != null) {
            ((View) text).setVisibility(View.VISIBLE);
          } else {
            p1.x_2.q("textMonitor");
            throw null;
          }
        } else {
          p1.x_2.q("backgroundView");
          throw null;
        }
      }
    } else {
      // delete temporary file
      if (file.exists()) {
        // Below API 26 nothing is captured, so an earlier capture under this name is removed.
        file.delete();
      }
      this.activity.runOnUiThread(new DeferredAction(this.activity, 18));
    }
    return zh.h_2.a;
  }
}
