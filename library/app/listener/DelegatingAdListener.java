/*
 * Fans ad events out to several listener slots, each held in an AtomicReference so it can be read
 * without locking. Most notify methods read a slot once, skip it when null, call one method on it
 * and catch RemoteException, logged as an error, and NullPointerException, logged as a warning, so
 * a failing listener does not stop the next slot in the same method. The remaining methods hand a
 * slot and an action object to r0_2.d instead. The impression tracker is the only target called
 * directly rather than through a slot.
 */
package app.listener;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.cd_2;
import com.google.android.gms.internal.ads.fb_2;
import com.google.android.gms.internal.ads.pb_2;
import com.google.android.gms.internal.ads.r0_2;
import com.google.android.gms.internal.ads.sb_2;
import com.google.android.gms.internal.ads.t5_2;

import java.util.concurrent.atomic.AtomicReference;

import callback.IntCodeAction;
import util.AdLogger;

/**
 * Listener de anuncios que delega los eventos a varios listeners secundarios.
 */
public final class DelegatingAdListener extends BaseAdListener implements
        AdEventListener, AdClickListener, AdLifecycleListener, AdChainListener, AdLoadListener,
        ChainableListener, AdRewardListener {

    /**
     * Dereferenced without a null check in notifyAdImpression, so it must be non-null for that
     * method to work.
     */
    public final ImpressionTracker listener;

    /**
     * Read only by notifyAdPlayed, which passes it to r0_2.d with BaseAdListener::notifyAdPlayed.
     */
    public final AtomicReference<BaseAdListener> delegate = new AtomicReference<>();
    /**
     * Every slot starts out null; the methods below only read these references with get() and skip
     * a slot that is still null.
     */
    public final AtomicReference<sb_2> appEventListenerRef = new AtomicReference<>();
    public final AtomicReference<pb_2> fullScreenListenerRef = new AtomicReference<>();
    public final AtomicReference<fb_2> videoListenerRef = new AtomicReference<>();
    /**
     * Read only by notifyInterstitialEvent.
     */
    public final AtomicReference<RewardItemListener> nativeAdRef = new AtomicReference<>();
    /**
     * Read only by notifyInterstitialEvent.
     */
    public final AtomicReference<RewardItemHandler> adRequestRef = new AtomicReference<>();
    /**
     * Read only by notifyRewardEarned.
     */
    public final AtomicReference<t5_2> rewardListenerRef = new AtomicReference<>();

    public DelegatingAdListener(ImpressionTracker listener) {
        this.listener = listener;
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdImpression() {
        // Runs before any slot is read and outside the try blocks, so an exception thrown here
        // prevents both the full-screen and video notifications.
        listener.recordImpression();

        // The full-screen slot is called before the video slot; because each catch only logs, an
        // exception from d() still lets f() run on the video listener.
        pb_2 fullScreenListener = fullScreenListenerRef.get();
        if (fullScreenListener != null) {
            try {
                fullScreenListener.d();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }

        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.f();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdPlayed() {
        r0_2.d(delegate, BaseAdListener::notifyAdPlayed);
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdClicked() {
        // Only the video slot is notified of a click; the full-screen and app-event slots are not
        // touched.
        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.i();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdMetadata(final AdEvent event) {
        // Both actions target the full-screen slot: FullScreenEventAction with 2 is dispatched
        // first, then FullScreenEventCodeAction with 1, each built from the same event.
        r0_2.d(fullScreenListenerRef, new FullScreenEventAction(event, 2));
        r0_2.d(fullScreenListenerRef, new FullScreenEventCodeAction(event, 1));
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdClosed() {
        // Only the full-screen slot is notified, through j().
        pb_2 fullScreenListener = fullScreenListenerRef.get();
        if (fullScreenListener != null) {
            try {
                fullScreenListener.j();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdFailed() {
        // Only the video slot is notified, through g().
        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.g();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdOpened() {
        // Three calls run in order: full-screen c(), video d(), then full-screen i(), each in its
        // own try so an earlier failure does not skip a later one.
        pb_2 fullScreenListener = fullScreenListenerRef.get();
        if (fullScreenListener != null) {
            try {
                fullScreenListener.c();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }

        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.d();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }

        // Se vuelve a leer la referencia, por si cambió entre las llamadas anteriores.
        pb_2 currentFullScreenListener = fullScreenListenerRef.get();
        if (currentFullScreenListener != null) {
            try {
                currentFullScreenListener.i();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdLeftApp() {
        // Only the video slot is notified, through l().
        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.l();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de anuncio.
     */
    @Override
    public final void notifyAdLoaded() {
        // The app-event slot gets c() before the video slot gets c(); the full-screen slot is not
        // involved.
        sb_2 appEventListener = appEventListenerRef.get();
        if (appEventListener != null) {
            try {
                appEventListener.c();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }

        fb_2 videoListener = videoListenerRef.get();
        if (videoListener != null) {
            try {
                videoListener.c();
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para recompensas.
     */
    @Override
    public final void notifyRewardEarned(final RewardEvent reward) {
        t5_2 rewardListener = rewardListenerRef.get();
        if (rewardListener != null) {
            try {
                // The reward object is passed on unchanged; a null reward is forwarded as is.
                rewardListener.H2(reward);
            } catch (RemoteException e) {
                AdLogger.error("#007 Could not call remote method.", e);
            } catch (NullPointerException e) {
                AdLogger.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
            }
        }
    }

    /**
     * Método de devolución de llamada para eventos de aplicación.
     */
    @Override
    public final void notifyAppEvent(final AdEvent event) {
        // The code is read once into value, so the app-event and video slots receive the same
        // number; a null event throws here before any slot is reached.
        final int value = event.code;
        // Two actions go to the app-event slot, tagged 5 and 6, then one to the video slot, tagged
        // 7.
        r0_2.d(appEventListenerRef, new AppEventAction(event, 5));
        r0_2.d(appEventListenerRef, new IntCodeAction(value, 6));
        r0_2.d(videoListenerRef, new IntCodeAction(value, 7));
    }

    @Override
    public final void notifyInterstitialEvent(final RewardItem item, final String firstValue, final String secondValue) {
        // The same item reaches four slots in a fixed order: full-screen, reward-item listener,
        // video, reward-item handler; only the second and fourth also receive both strings, tagged
        // 1 and 2.
        r0_2.d(fullScreenListenerRef, new FullScreenRewardAction(item));
        r0_2.d(nativeAdRef, new RewardItemAction(item, firstValue, secondValue, 1));
        r0_2.d(videoListenerRef, new cd_2(item));
        r0_2.d(adRequestRef, new RewardItemHandlerAction(item, firstValue, secondValue, 2));
    }

    /**
     * No admitido: siempre lanza una excepción.
     */
    @Override
    public final void attachListener(ChainableListener listener) {
        // throw null raises a NullPointerException on every call, so no listener can be chained
        // onto this one.
        throw null;
    }
}
