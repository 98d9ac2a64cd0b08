/*
 * Pairs app-level video lifecycle callbacks with a y5_2 controller that may be set before or after
 * them. Whichever arrives second triggers registration, in which the callbacks are wrapped in a
 * VideoCallbacksWrapper and passed to W1, so the two setters may be called in either order.
 */
package app.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.y5_2;

import app.listener.VideoCallbacksWrapper;
import logging.AdLog;

public final class VideoController {
    /**
     * Guards both fields; Java monitors are re-entrant, so setVideoController can call
     * setVideoLifecycleCallbacks while already holding this lock.
     */
    public final Object lock = new Object();
    public y5_2 videoController;
    public VideoLifecycleCallbacks lifecycleCallbacks;

    public static abstract class VideoLifecycleCallbacks {

        public void onVideoEnd() {}

        public void onVideoPlay() {}

        public void onVideoPause() {}
    }

    /**
     * Sets the {@link VideoLifecycleCallbacks}.
     *
     * @param callbacks {@link VideoLifecycleCallbacks}.
     */
    public void setVideoLifecycleCallbacks(@RecentlyNonNull VideoLifecycleCallbacks callbacks) {
        synchronized (lock) {
            lifecycleCallbacks = callbacks;
            // Without a controller the callbacks are only stored; setVideoController registers
            // them once one attaches.
            if (videoController == null) {
                return;
            }
            try {
                videoController.W1(new VideoCallbacksWrapper(callbacks));
            } catch (RemoteException e) {
                // The RemoteException is logged and swallowed, leaving the callbacks stored for
                // the next controller attachment.
                AdLog.warn("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    /** Attaches the controller and registers any callbacks that were set before it. */
    public final void setVideoController(y5_2 controller) {
        synchronized (lock) {
            videoController = controller;
            if (lifecycleCallbacks != null) {
                setVideoLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

}
