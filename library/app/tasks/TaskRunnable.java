/*
 * Each constructor stores a target and a payload and fixes kind, and run() casts both back for
 * that kind. The work includes finishing a scheduled job, handing a value to a lazy provider once,
 * delivering events, packets and stream messages or closes, and detaching a query listener along
 * with its target. It also applies view reference changes, settles a task from a Callable, records
 * performance metrics, forwards YouTube player callbacks, delivers player messages and swaps a
 * video surface. Kind 29, set by the TextureRenderer constructor, runs the default branch.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayerBridge;
import com.dordavel.com.google.android.exoplayer2.ui.PlayerView;

import app.mapping.EventTask;

import async.TaskCompletion;
import checks.Assert;
import collection.DocumentSet;
import config.PrefsHolder;
import deferred.DeferredValue;
import deferred.ProviderResult;
import events.EventListener;
import events.ObserverEvent;
import gauges.NetworkTraceRegistry;
import gauges.TraceRegistry;
import lazy.LazyProvider;
import lazy.UnsetMarker;
import local.LocalStore;
import local.LocalViewChanges;
import local.TargetState;
import logging.PerfLogger;
import media.Player;
import media.PlayerInternal;
import media.PlayerMessage;
import media.PlaybackException;
import media.VideoSurfaceSink;
import metrics.NetworkMetric;
import metrics.TraceMetric;
import model.Document;
import model.SnapshotVersion;
import packets.Packet;
import remote.ReadStream;
import remote.StreamState;
import rpc.StatusCode;
import screens.ScreenEvent;
import screens.ScreenTrace;
import store.FragmentHelper;
import store.HubRunnable;
import store.KeyMappingDialogFragment;
import store.ListenerRegistry;
import store.ListenerToken;
import store.QueryListenerMap;
import store.QueryTargets;
import timing.PerfEvent;
import transport.Transport;
import util.Logger2;
import util.Timer;
import video.TextureRenderer;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Runnable that performs one of several actions, selected by {@code kind}, on {@code target} and {@code payload}.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Fixed by the constructor chosen; target and payload hold that constructor's two arguments.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                int jobSchedulerInit = JobInfoSchedulerService.v;
                // The false argument tells JobScheduler the job does not need rescheduling.
                jobService.jobFinished(jobParameters, false);
                return;
            case 11:
                LazyProvider lazyProvider = (LazyProvider) this.target;
                ProviderResult providerResult = (ProviderResult) this.payload;
                // A delegate other than UnsetMarker.INSTANCE means a value was already provided,
                // so a second call throws before the handler is touched.
                if (lazyProvider.delegate != UnsetMarker.INSTANCE) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredValue.ProviderCallback callback;
                // The handler is taken and cleared and the delegate set under the provider's lock,
                // but the callback runs outside the lock.
                synchronized (lazyProvider) {
                    callback = lazyProvider.handler;
                    lazyProvider.handler = null;
                    lazyProvider.delegate = providerResult;
                }
                callback.onProvided(providerResult);
                return;
            case 12:
                Map.Entry entry = (Map.Entry) this.target;
                ObserverEvent observerEvent = (ObserverEvent) this.payload;
                ((EventListener) entry.getKey()).onEvent(observerEvent);
                return;
            case 13:
                FragmentActivity fragmentActivity = (FragmentActivity) this.target;
                Runnable runnable = (Runnable) this.payload;
                // The fragment is looked up by tag. If it is absent or its G flag is set, a new
                // one is added under the same tag through a BackStackRecord, followed by C(true)
                // and J() on the manager, before the runnable is registered.
                FragmentHelper.StopObserverFragment stopObserverFragment = FragmentHelper.findFragment(FragmentHelper.StopObserverFragment.class, fragmentActivity.getSupportFragmentManager().I("FirestoreOnStopObserverSupportFragment"), "FirestoreOnStopObserverSupportFragment");
                if (stopObserverFragment == null || stopObserverFragment.G) {
                    stopObserverFragment = new FragmentHelper.StopObserverFragment();
                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                    BackStackRecord backStackRecord = new BackStackRecord(supportFragmentManager);
                    backStackRecord.g(0, stopObserverFragment, "FirestoreOnStopObserverSupportFragment", 1);
                    backStackRecord.e();
                    FragmentManager supportFragmentManager2 = fragmentActivity.getSupportFragmentManager();
                    supportFragmentManager2.C(true);
                    supportFragmentManager2.J();
                }
                FragmentHelper.ListenerSet listenerSet = stopObserverFragment.listeners;
                // Runnables are added under the set's own lock.
                synchronized (listenerSet) {
                    listenerSet.runnables.add(runnable);
                }
                return;
            case 14:
                ListenerRegistry listenerRegistry = (ListenerRegistry) this.target;
                ListenerToken listenerToken = (ListenerToken) this.payload;
                QueryListenerMap queryListenerMap = listenerRegistry.listenerMap;
                Objects.requireNonNull(queryListenerMap);
                KeyMappingDialogFragment query = listenerToken.query;
                QueryListenerMap.QueryListeners queryListeners = queryListenerMap.listenersByQuery.get(query);
                boolean found = true;
                boolean empty = false;
                // An unknown query leaves empty false, so nothing else happens. Only removing a
                // query's last listener drops the query and tears down its view.
                if (queryListeners != null) {
                    queryListeners.listeners.remove(listenerToken);
                    if (queryListeners.listeners.isEmpty()) {
                        empty = true;
                    }
                }
                if (empty) {
                    queryListenerMap.listenersByQuery.remove(query);
                    QueryTargets queryTargets = queryListenerMap.targets;
                    // ensureReady must pass before views are touched.
                    queryTargets.ensureReady("stopListening");
                    HubRunnable hubRunnable = queryTargets.viewsByQuery.get(query);
                    if (hubRunnable == null) {
                        found = false;
                    }
                    // A query with no view fails the hard assert; the lookup has to come before
                    // viewsByQuery.remove.
                    Assert.hardAssert(found, "Trying to stop listening to a query not found");
                    queryTargets.viewsByQuery.remove(query);
                    int targetId = hubRunnable.targetId;
                    List<KeyMappingDialogFragment> list = queryTargets.queriesByTarget.get(targetId);
                    list.remove(query);
                    // The target is released only when no other query maps to it: a "Release
                    // target" task, then remote stopListening, then removeTarget with OK. Example:
                    // two queries share target 7; removing the first leaves one entry and returns,
                    // removing the second releases 7.
                    if (list.isEmpty()) {
                        LocalStore localStore = queryTargets.localStore;
                        localStore.persistence.runTask("Release target", new EventTask(localStore, targetId));
                        queryTargets.remote.stopListening(targetId);
                        queryTargets.removeTarget(targetId, StatusCode.OK);
                        return;
                    }
                    return;
                }
                return;
            case 15:
                LocalStore localStore2 = (LocalStore) this.target;
                List<LocalViewChanges> list2 = (List) this.payload;
                int localStoreInit = LocalStore.INIT;
                Objects.requireNonNull(localStore2);
                for (LocalViewChanges localViewChanges : list2) {
                    int viewTargetId = localViewChanges.targetId;
                    // Added documents gain references to the view's target first. Each removed
                    // document is passed to the document tracker before the removed set loses its
                    // references.
                    localStore2.references.addReferences(localViewChanges.added, viewTargetId);
                    DocumentSet<Document> documentSet = localViewChanges.removed;
                    Iterator<Document> iterator = documentSet.iterator();
                    while (true) {
                        DocumentSet.DocumentSetIterator<Document> documentSetIterator = (DocumentSet.DocumentSetIterator) iterator;
                        if (!documentSetIterator.hasNext()) {
                            break;
                        }
                        Document document = documentSetIterator.next();
                        localStore2.persistence.getDocumentTracker().track(document);
                    }
                    localStore2.references.removeReferences(documentSet, viewTargetId);
                    // For views not from cache, the target state is replaced by a copy whose fifth
                    // and sixth arguments both take its snapshotVersion. An unknown target id
                    // fails the hard assert.
                    if (!localViewChanges.fromCache) {
                        TargetState targetState = localStore2.targetStates.get(viewTargetId);
                        Assert.hardAssert(targetState != null, "Can't set limbo-free snapshot version for unknown target: %s", viewTargetId);
                        SnapshotVersion snapshotVersion = targetState.snapshotVersion;
                        TargetState targetState2 = new TargetState(targetState.target, targetState.targetId, targetState.sequenceNumber, targetState.resumeToken, snapshotVersion, snapshotVersion, targetState.extra);
                        localStore2.targetStates.put(viewTargetId, targetState2);
                    }
                }
                return;
            case 16:
                ReadStream.StreamObserver streamObserver = (ReadStream.StreamObserver) this.target;
                Object message = this.payload;
                // The stream's identity hash is logged in hex so that messages from different
                // stream instances can be told apart.
                Logger2.log(1, streamObserver.stream.getClass().getSimpleName(), "(%x) Stream received: %s", new Object[]{Integer.valueOf(System.identityHashCode(streamObserver.stream)), message});
                streamObserver.stream.onMessage(message);
                return;
            case 17:
                ReadStream.StreamObserver streamObserver2 = (ReadStream.StreamObserver) this.target;
                StatusCode statusCode = (StatusCode) this.payload;
                Objects.requireNonNull(streamObserver2);
                // A non-OK status is logged at level 2 instead of 1. Either way the stream must
                // already be started, and it is closed with state Error even for OK.
                if (statusCode.isOk()) {
                    Logger2.log(1, streamObserver2.stream.getClass().getSimpleName(), "(%x) Stream closed.", new Object[]{Integer.valueOf(System.identityHashCode(streamObserver2.stream))});
                } else {
                    Logger2.log(2, streamObserver2.stream.getClass().getSimpleName(), "(%x) Stream closed with status: %s.", new Object[]{Integer.valueOf(System.identityHashCode(streamObserver2.stream)), statusCode});
                }
                ReadStream readStream = streamObserver2.stream;
                Assert.hardAssert(readStream.isStarted(), "Can't handle server close on non-started stream!");
                readStream.close(StreamState.Error, statusCode);
                return;
            case 19:
                TaskCompletion taskCompletion = (TaskCompletion) this.target;
                Callable callable = (Callable) this.payload;
                try {
                    // The callable's result or exception settles the task. On failure the
                    // exception is also rethrown wrapped, so the running thread sees it too.
                    taskCompletion.task.setResult(callable.call());
                    return;
                } catch (Exception e) {
                    taskCompletion.task.setException(e);
                    throw new RuntimeException(e);
                }
            case 20:
                Timer timer = (Timer) this.target;
                Runnable runnable2 = (Runnable) this.payload;
                Objects.requireNonNull(timer);
                // The time is recorded before the runnable runs, so lastRunTime holds the start
                // even if the runnable throws.
                timer.lastRunTime = new Date().getTime();
                runnable2.run();
                return;
            case 21:
                PrefsHolder prefsHolder = (PrefsHolder) this.target;
                Context context2 = (Context) this.payload;
                // Preferences are created at most once, in mode 0 (MODE_PRIVATE), and only when a
                // context is given; a null context leaves them null.
                if (prefsHolder.preferences == null && context2 != null) {
                    prefsHolder.preferences = context2.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                    return;
                }
                return;
            case 22:
                TraceRegistry traceRegistry = (TraceRegistry) this.target;
                PerfEvent perfEvent = (PerfEvent) this.payload;
                PerfLogger perfLogger = TraceRegistry.LOGGER;
                // A null metric from createMetric is dropped instead of added.
                TraceMetric traceMetric = traceRegistry.createMetric(perfEvent);
                if (traceMetric != null) {
                    traceRegistry.metrics.add(traceMetric);
                    return;
                }
                return;
            case 23:
                NetworkTraceRegistry networkTraceRegistry = (NetworkTraceRegistry) this.target;
                PerfEvent perfEvent2 = (PerfEvent) this.payload;
                PerfLogger perfLogger2 = NetworkTraceRegistry.LOGGER;
                // As with trace metrics, a null network metric is not added.
                NetworkMetric networkMetric = networkTraceRegistry.createMetric(perfEvent2);
                if (networkMetric != null) {
                    networkTraceRegistry.metrics.add(networkMetric);
                    return;
                }
                return;
            case 24:
                ScreenTrace screenTrace = (ScreenTrace) this.target;
                ScreenEvent screenEvent = (ScreenEvent) this.payload;
                PerfLogger perfLogger3 = ScreenTrace.LOGGER;
                Objects.requireNonNull(screenTrace);
                // Records the event's key and value on the screen trace.
                screenTrace.record(screenEvent.key, screenEvent.value);
                return;
            case 25:
                YouTubePlayerBridge.h((YouTubePlayerBridge) this.target, (PlayerConstants.PlaybackRate) this.payload);
                return;
            case 26:
                YouTubePlayerBridge.a((YouTubePlayerBridge) this.target, (PlayerConstants.PlayerError) this.payload);
                return;
            case 27:
                PlayerInternal playerInternal = (PlayerInternal) this.target;
                PlayerMessage playerMessage = (PlayerMessage) this.payload;
                Objects.requireNonNull(playerInternal);
                try {
                    // A PlaybackException is logged and then rethrown unchecked.
                    playerInternal.deliverMessage(playerMessage);
                    return;
                } catch (PlaybackException exception) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception);
                    throw new RuntimeException(exception);
                }
            case 28:
                Transport.TransportEntry transportEntry = (Transport.TransportEntry) this.target;
                Packet packet = (Packet) this.payload;
                // The packet goes straight to the entry's listener on the thread running this
                // task.
                transportEntry.listener.onPacket(packet);
                return;
            default:
                TextureRenderer textureRenderer = (TextureRenderer) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                SurfaceTexture surfaceTexture2 = textureRenderer.surfaceTexture;
                Surface surface = textureRenderer.surface;
                // The new texture and a Surface wrapping it are installed first; the old texture
                // and surface are released only after the replacement is in place.
                textureRenderer.surfaceTexture = surfaceTexture;
                Surface surface2 = new Surface(surfaceTexture);
                textureRenderer.surface = surface2;
                TextureRenderer.SurfaceListener surfaceListener = textureRenderer.listener;
                if (surfaceListener != null) {
                    // A null player or renderer skips setting the surface, but the old texture and
                    // surface are still released below.
                    Player player = ((PlayerView.b_2) surfaceListener).this$0.F;
                    if (player != null) {
                        Player.PlayerRenderer renderer = player.getRenderer();
                        if (renderer != null) {
                            VideoSurfaceSink videoSurfaceSink = (VideoSurfaceSink) renderer;
                            videoSurfaceSink.setSurface(surface2);
                        }
                    }
                }
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
        }
    }

    public TaskRunnable(JobInfoSchedulerService service, JobParameters parameters) {
        this.kind = 10;
        this.target = service;
        this.payload = parameters;
    }

    public TaskRunnable(YouTubePlayerBridge bridge, PlayerConstants.PlaybackRate playbackRate) {
        this.kind = 25;
        this.target = bridge;
        this.payload = playbackRate;
    }

    public TaskRunnable(YouTubePlayerBridge bridge, PlayerConstants.PlayerError playerError) {
        this.kind = 26;
        this.target = bridge;
        this.payload = playerError;
    }

    public TaskRunnable(PlayerInternal playerInternal, PlayerMessage message) {
        this.kind = 27;
        this.target = playerInternal;
        this.payload = message;
    }

    /**
     * The entry's key must be an EventListener, or run() throws ClassCastException.
     */
    public TaskRunnable(Map.Entry entry, ObserverEvent event) {
        this.kind = 12;
        this.target = entry;
        this.payload = event;
    }

    public TaskRunnable(PrefsHolder prefsHolder, Context context) {
        this.kind = 21;
        this.target = prefsHolder;
        this.payload = context;
    }

    public TaskRunnable(Transport.TransportEntry entry, Packet packet) {
        this.kind = 28;
        this.target = entry;
        this.payload = packet;
    }

    public TaskRunnable(LazyProvider provider, ProviderResult result) {
        this.kind = 11;
        this.target = provider;
        this.payload = result;
    }

    /**
     * Kind 29, handled by the default branch of run().
     */
    public TaskRunnable(TextureRenderer renderer, SurfaceTexture surfaceTexture) {
        this.kind = 29;
        this.target = renderer;
        this.payload = surfaceTexture;
    }

    public TaskRunnable(ListenerRegistry registry, ListenerToken token) {
        this.kind = 14;
        this.target = registry;
        this.payload = token;
    }

    public TaskRunnable(LocalStore localStore, List viewChanges) {
        this.kind = 15;
        this.target = localStore;
        this.payload = viewChanges;
    }

    /**
     * On failure run() both sets the task's exception and rethrows it.
     */
    public TaskRunnable(TaskCompletion completion, Callable callable) {
        this.kind = 19;
        this.target = completion;
        this.payload = callable;
    }

    public TaskRunnable(TraceRegistry registry, PerfEvent event) {
        this.kind = 22;
        this.target = registry;
        this.payload = event;
    }

    public TaskRunnable(NetworkTraceRegistry registry, PerfEvent event) {
        this.kind = 23;
        this.target = registry;
        this.payload = event;
    }

    public TaskRunnable(ScreenTrace screenTrace, ScreenEvent event) {
        this.kind = 24;
        this.target = screenTrace;
        this.payload = event;
    }

    /**
     * This constructor and the next differ only by payload type: a StatusCode selects kind 17
     * (close), any other Object selects kind 16 (message).
     */
    public TaskRunnable(ReadStream.StreamObserver observer, Object message) {
        this.kind = 16;
        this.target = observer;
        this.payload = message;
    }

    public TaskRunnable(ReadStream.StreamObserver observer, StatusCode status) {
        this.kind = 17;
        this.target = observer;
        this.payload = status;
    }

    public TaskRunnable(Timer timer, Runnable runnable) {
        this.kind = 20;
        this.target = timer;
        this.payload = runnable;
    }
}
