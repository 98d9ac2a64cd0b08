/*
 * Packages one deferred action as a runnable: each constructor records a target, an argument and
 * an integer kind, and run() switches on that kind to cast the two objects back and do the
 * matching work. The actions include provider registration, stop-observer fragments, credential
 * changes that swap the local mutation queue, and first-time query listening that allocates a
 * target and builds an initial view. Others log stream headers, restart streams on reachability
 * changes, run semaphore-guarded tasks, collect performance metrics, remove listeners, forward
 * player callbacks, send over a transport and deliver registry values. Kind 29, and any kind
 * without its own case, runs the default branch.
 */
package app.dispatch2;

import android.app.Activity;

import androidx.appcompat.widget.f1_2;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayerBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import common.Assert;

import transport.Transport;

import media.MediaItem;

import packet.Packet;

import rpc.RpcHeaders;

import results.ResultPair;

import core.FragmentHelper;
import core.HubRunnable;
import core.KeyMappingDialogFragment;
import core.ListenerRegistry;
import core.ListenerToken;
import core.OnlineState;
import core.QueryListenerMap;
import core.QueryTargets;
import core.QueryViewSnapshot;
import core.TargetQuery;
import core.ViewBuilder;

import local.LocalDocuments;
import local.LocalStore;
import local.QueryEngine;
import local.TargetState;

import model.Document;
import collection.DocumentMap;
import collection.DocumentSet;

import mutation.MutationBatch;
import mutation.Mutation;

import remote.ReadStream;
import remote.RemoteStore;
import remote.StreamHeaders;
import remote.ViewSnapshot;
import remote.Reachability;

import perf.TraceRegistry;
import perf.NetworkTraceRegistry;
import events.PerfEvent;
import logging.PerfLogger;
import metrics.TraceMetric;
import metrics.NetworkMetric;

import util.Guard;
import util.Lock;
import util.Logger;

import inject.ProviderResult;

import components.ProviderHolder;
import auth.Credential;

import bytes.SyncState;

import tasks.TaskCompletion;

import tracking.Tracker;

import registry.Registry;

/**
 * The three fields are final and set only by the constructors, so an instance performs the same
 * action every time run() is called.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). Each constructor pairs one kind with one target and argument
     * type, so the casts in that branch match what was stored.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind 23 removes the argument from the target's holders under a lock and stops tracking it.
     */
    public DispatchTask(com.google.firebase.storage.d_2 target, Object argument) {
        this.kind = 23;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The three bridge constructors differ only by argument type: a playback quality gives kind
     * 25, a player state gives kind 24, and a string gives kind 26.
     */
    public DispatchTask(YouTubePlayerBridge target, PlayerConstants.PlaybackQuality argument) {
        this.kind = 25;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(YouTubePlayerBridge target, PlayerConstants.PlayerState argument) {
        this.kind = 24;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(YouTubePlayerBridge target, String argument) {
        this.kind = 26;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kinds 27 and 28 both send through the entry's transport: 27 sends a media item and 28 sends
     * a packet.
     */
    public DispatchTask(Transport.TransportEntry target, MediaItem argument) {
        this.kind = 27;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(Transport.TransportEntry target, Packet argument) {
        this.kind = 28;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ProviderHolder target, ProviderResult argument) {
        this.kind = 11;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ListenerRegistry target, Credential argument) {
        this.kind = 13;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ListenerRegistry target, ListenerToken argument) {
        this.kind = 14;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(LocalStore target, SyncState argument) {
        this.kind = 15;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(Registry.Slot target, Registry.Item argument) {
        this.kind = 29;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(TraceRegistry target, PerfEvent argument) {
        this.kind = 21;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(NetworkTraceRegistry target, PerfEvent argument) {
        this.kind = 22;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ReadStream.Observer target, RpcHeaders argument) {
        this.kind = 16;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(RemoteStore target, Reachability.State argument) {
        this.kind = 18;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kinds 19 and 20 behave the same way: the task runs, then the target's semaphore is released.
     */
    public DispatchTask(Guard target, Runnable argument) {
        this.kind = 19;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(Lock target, Runnable argument) {
        this.kind = 20;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Each branch returns directly, so no case falls through to the next one.
        switch (kind) {
            case 11: {
                ProviderHolder holder = (ProviderHolder) target;
                ProviderResult provider = (ProviderResult) argument;
                Object value = provider;
                // Locking the holder makes the null check of the deferred set and the add happen
                // as one step for any other code that synchronizes on the same holder.
                synchronized (holder) {
                    Set values;
                    // Until the deferred set exists, the provider itself is queued
                    if (holder.deferredValues == null) {
                        values = holder.values;
                    } else {
                        values = holder.deferredValues;
                        // Once the deferred set exists, the provider's value is fetched right away
                        // and stored instead of the provider itself.
                        value = provider.get();
                    }

                    values.add(value);
                }
                return;
            }
            case 12: {
                Activity activity = (Activity) target;
                Runnable callback = (Runnable) argument;
                // Looks up any fragment already registered under the fixed tag so repeated calls
                // for one activity share a single observer.
                FragmentHelper.StopObserverFragment observer = FragmentHelper.findFragment(FragmentHelper.StopObserverFragment.class,
                        activity.getFragmentManager().findFragmentByTag("FirestoreOnStopObserverFragment"),
                        "FirestoreOnStopObserverFragment");
                // A fragment that is being removed is replaced, because callbacks added to it
                // would go away with it.
                if (observer == null || observer.isRemoving()) {
                    observer = new FragmentHelper.StopObserverFragment();
                    activity.getFragmentManager().beginTransaction().add(observer, "FirestoreOnStopObserverFragment")
                            .commitAllowingStateLoss();
                    // Running pending transactions makes the add take effect now, so a later
                    // lookup by the same tag finds this fragment instead of adding a second one.
                    activity.getFragmentManager().executePendingTransactions();
                }

                FragmentHelper.ListenerSet listeners = observer.listeners;
                // The callback list is guarded by its own monitor because callbacks can be added
                // from any thread that runs this task.
                synchronized (listeners) {
                    listeners.items.add(callback);
                }
                return;
            }
            case 13: {
                ListenerRegistry client = (ListenerRegistry) target;
                Credential user = (Credential) argument;
                Assert.hardAssert(client.syncEngine != null, "SyncEngine not yet initialized");
                Logger.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.uid);
                QueryTargets engine = client.syncEngine;
                // The current user is always updated. Pending writes are cancelled and the
                // mutation queue swapped only when the new credential differs from the previous
                // one.
                boolean userChanged = !engine.currentUser.equals(user);
                engine.currentUser = user;
                if (userChanged) {
                    Iterator<Map.Entry<Integer, List<TaskCompletion<Void>>>> iterator = engine.pendingWrites.entrySet().iterator();

                    while (iterator.hasNext()) {
                        // Every task waiting for pending writes is failed with CANCELLED, because
                        // those writes belong to the previous user.
                        for (TaskCompletion pending : iterator.next().getValue()) {
                            FirebaseFirestoreException cancelled = new FirebaseFirestoreException(
                                    "'waitForPendingWrites' task is cancelled due to User change.",
                                    FirebaseFirestoreException.Code.CANCELLED);
                            pending.task.setException(cancelled);
                        }
                    }

                    // Clearing the map prevents any of the cancelled tasks from being completed a
                    // second time later.
                    engine.pendingWrites.clear();
                    LocalStore localStore = engine.localStore;
                    // The old user's batches must be read before the queue is replaced, because
                    // afterwards mutationQueue refers to the new user's queue.
                    List<MutationBatch> oldBatches = localStore.mutationQueue.getAllMutationBatches();
                    localStore.mutationQueue = localStore.persistence.getMutationQueue(user);
                    localStore.persistence.runTransaction("Start MutationQueue", new f1_2(localStore));
                    List<MutationBatch> newBatches = localStore.mutationQueue.getAllMutationBatches();
                    // A fresh LocalDocuments is built over the new queue and given to the query
                    // engine as well, so both read the new user's mutations.
                    LocalDocuments localDocuments = localStore.localDocuments = new LocalDocuments(localStore.remoteDocuments, localStore.mutationQueue, localStore.indexManager);
                    ((QueryEngine) localStore.queryEngine).localDocuments = localDocuments;

                    // Collect the keys touched by the batches of both users
                    DocumentSet changedKeys = Document.EMPTY;
                    // Keys from both lists are merged, because documents touched by either user's
                    // pending writes now look different. For example, old batches on a and b plus
                    // new batches on b and c give the set a, b, c.
                    for (Iterator batchLists = Arrays.asList(new List[]{oldBatches, newBatches}).iterator(); batchLists.hasNext();) {
                        List batches = (List) batchLists.next();
                        Iterator batchIterator = batches.iterator();
                        while (batchIterator.hasNext()) {
                            for (Mutation mutation : ((MutationBatch) batchIterator.next()).mutations) {
                                changedKeys = changedKeys.add(mutation.key);
                            }
                        }
                    }

                    // The recomputed documents for the merged keys are emitted so that active
                    // views reflect the change of user.
                    engine.emit(localStore.localDocuments.getDocuments(changedKeys), null);
                }

                RemoteStore remoteStore = engine.remoteStore;
                // Streams restart whenever the remote store has started, even if the user did not
                // change, so the new credential is sent on fresh connections.
                if (remoteStore.started) {
                    Logger.log(1, "RemoteStore", "Restarting streams for new credential.");
                    remoteStore.restart();
                    return;
                }

                return;
            }
            case 14: {
                ListenerRegistry client = (ListenerRegistry) target;
                ListenerToken listener = (ListenerToken) argument;
                QueryListenerMap listenerMap = client.queryListenerMap;
                Objects.requireNonNull(listenerMap);
                KeyMappingDialogFragment query = listener.query;
                QueryListeners queryListeners = listenerMap.listenersByQuery.get(query);
                boolean firstListener;
                // A query with no entry yet gets one, and its first listener is what starts the
                // listen in the sync engine below.
                if (queryListeners == null) {
                    firstListener = true;
                } else {
                    firstListener = false;
                }

                if (firstListener) {
                    queryListeners = new QueryListeners();
                    listenerMap.listenersByQuery.put(query, queryListeners);
                }

                queryListeners.items.add(listener);
                // A listener added just now must not raise an event from the current online state
                // alone. The assertion enforces this.
                Assert.hardAssert(!listener.onOnlineStateChanged(listenerMap.onlineState), "onOnlineStateChanged() shouldn't raise an event for brand-new listeners.");
                QueryViewSnapshot viewSnapshot = queryListeners.viewSnapshot;
                // A listener joining a query that already has a snapshot receives it at once.
                // Pending events are flushed only if the listener raised one.
                if (viewSnapshot != null && listener.onViewSnapshot(viewSnapshot)) {
                    listenerMap.flushPending();
                }

                if (firstListener) {
                    QueryTargets engine = listenerMap.syncEngine;
                    engine.begin("listen");
                    // Guards against registering a second view for the same query.
                    Assert.hardAssert(!engine.queryViewsByQuery.containsKey(query), "We already listen to query: %s", query);
                    LocalStore localStore = engine.localStore;
                    TargetQuery targetKey = query.toTarget();

                    // An existing cached target keeps its id. Otherwise a new target is allocated
                    // inside a persistence transaction and read back from the allocation object.
                    TargetState targetState = localStore.targetCache.getTarget(targetKey);
                    int targetId;
                    if (targetState != null) {
                        targetId = targetState.targetId;
                    } else {
                        LocalStore.TargetAllocation allocation = new LocalStore.TargetAllocation(null);
                        localStore.persistence.runTransaction("Allocate target", new androidx.emoji2.text.e_2(localStore, allocation, targetKey));
                        targetId = allocation.targetId;
                        targetState = allocation.targetState;
                    }

                    // In-memory maps are filled only when the id is not already there, so a target
                    // shared by several queries is registered only once.
                    if (localStore.targetsById.get(targetId) == null) {
                        localStore.targetsById.put(targetId, targetState);
                        localStore.targetIdsByTarget.put(targetKey, targetId);
                    }

                    targetId = targetState.targetId;
                    ResultPair queryResult = engine.localStore.executeQuery(query, true);
                    ViewSnapshot targetChange = null;
                    // If other queries already use this target, a change with no documents is
                    // built, and it counts as current only when the first such query's view has
                    // syncState 3. This lets the new view start with that currentness.
                    if (engine.queryViewsByTarget.get(targetId) != null) {
                        KeyMappingDialogFragment firstQuery = engine.queryViewsByTarget.get(targetId).get(0);
                        boolean current = engine.queryViewsByQuery.get(firstQuery).view.syncState == 3;
                        DocumentSet<Document> empty;
                        targetChange = new ViewSnapshot(SyncState.EMPTY, current, empty = Document.EMPTY, empty, empty);
                    }

                    ViewBuilder view = new ViewBuilder(query, (DocumentSet) queryResult.second);
                    // Changes computed from the first half of the local query result are applied
                    // together with the optional target change. The second half of the result
                    // holds the limbo documents to track for this target.
                    ResultPair viewChange = view.applyChanges(view.computeChanges((DocumentMap) queryResult.first), targetChange);
                    engine.updateTrackedLimbos((List) viewChange.second, targetId);
                    HubRunnable queryView = new HubRunnable(query, targetId, view);
                    engine.queryViewsByQuery.put(query, queryView);
                    // The per-target list is created with room for one query, because most targets
                    // are reached by a single query.
                    if (!engine.queryViewsByTarget.containsKey(targetId)) {
                        engine.queryViewsByTarget.put(targetId, new ArrayList<>(1));
                    }

                    engine.queryViewsByTarget.get(targetId).add(query);
                    QueryViewSnapshot snapshot = (QueryViewSnapshot) viewChange.first;
                    QueryTargets.Listener callback = engine.callback;
                    List snapshots = Collections.singletonList(snapshot);
                    ((QueryListenerMap) callback).onViewSnapshots(snapshots);
                    engine.remoteStore.updateTarget(targetState);
                    // Storing the target id on the listener group links the group to the target.
                    queryListeners.targetId = targetState.targetId;
                }

                return;
            }
            case 15: {
                LocalStore localStore = (LocalStore) target;
                SyncState streamToken = (SyncState) argument;
                // Stores the stream token on the current mutation queue only. After a user change,
                // that is the queue that belongs to the new user.
                localStore.mutationQueue.setLastStreamToken(streamToken);
                return;
            }
            case 16: {
                ReadStream.Observer observer = (ReadStream.Observer) target;
                RpcHeaders headers = (RpcHeaders) argument;
                Objects.requireNonNull(observer);
                HashMap received = new HashMap<>();
                Set names;
                if (headers.isEmpty()) {
                    names = Collections.emptySet();
                } else {
                    // Header names are decoded byte by byte with a high byte of zero, so each byte
                    // becomes one character.
                    HashSet res = new HashSet<>(headers.headerCount);

                    for (int i = 0; i < headers.headerCount; i++) {
                        res.add(new String(headers.getHeaderBytes(i), 0));
                    }
                    names = Collections.unmodifiableSet(res);
                }

                for (String name : (Set<String>) names) {
                    // Lowercasing with a fixed English locale keeps the allowlist check
                    // independent of the device's default locale.
                    String lowerCase = name.toLowerCase(Locale.ENGLISH);
                    if (StreamHeaders.ALLOWED.contains(lowerCase)) {
                        // The value is read under the name as received, using a string marshaller.
                        received.put(name, (String) headers.get(RpcHeaders.Key.of(name, RpcHeaders.STRING_MARSHALLER)));
                    }
                }

                if (!received.isEmpty()) {
                    // Logs only when at least one allowed header arrived. The identity hash,
                    // printed in hex, tells different stream instances apart.
                    Logger.log(1, observer.stream.getClass().getSimpleName(), "(%x) Stream received headers: %s", System.identityHashCode(observer.stream), received);
                }

                return;
            }

            case 18: {
                RemoteStore remoteStore = (RemoteStore) target;
                Reachability.State state = (Reachability.State) argument;
                Objects.requireNonNull(remoteStore);
                // Streams restart only when the remote store has started and the new state does
                // not match the current one. For example, UNREACHABLE while ONLINE restarts,
                // REACHABLE while ONLINE does nothing, and UNREACHABLE while OFFLINE does nothing.
                if ((!state.equals(Reachability.State.REACHABLE) || !remoteStore.onlineState.state.equals(
                        OnlineState.ONLINE)) && (!state.equals(Reachability.State.UNREACHABLE) || !remoteStore.onlineState.state.equals(
                        OnlineState.OFFLINE)) && remoteStore.started) {
                    Logger.log(1, "RemoteStore", "Restarting streams for network reachability change.");
                    remoteStore.restart();
                    return;
                }

                return;
            }
            case 19: {
                Guard guard = (Guard) target;
                Runnable task = (Runnable) argument;
                Objects.requireNonNull(guard);
                task.run();
                // The semaphore is released only after the task returns, so anything waiting on it
                // resumes after the task's work is done.
                guard.semaphore.release();
                return;
            }
            case 20: {
                Lock lock = (Lock) target;
                Runnable task = (Runnable) argument;
                Objects.requireNonNull(lock);
                task.run();
                lock.semaphore.release();
                return;
            }
            case 21: {
                TraceRegistry registry = (TraceRegistry) target;
                PerfEvent event = (PerfEvent) argument;
                PerfLogger logger = TraceRegistry.logger;
                // An event for which createMetric returns null is dropped instead of being added.
                TraceMetric metric = registry.createMetric(event);
                if (metric != null) {
                    registry.metrics.add(metric);
                }
                return;
            }
            case 22: {
                NetworkTraceRegistry registry = (NetworkTraceRegistry) target;
                PerfEvent event = (PerfEvent) argument;
                PerfLogger logger = NetworkTraceRegistry.logger;

                NetworkMetric metric = registry.createMetric(event);
                if (metric != null) {
                    registry.metrics.add(metric);
                }
                return;
            }
            case 23: {
                com.google.firebase.storage.d_2 listeners = (com.google.firebase.storage.d_2) target;
                Object value = argument;
                Objects.requireNonNull(listeners);
                // A null argument fails right away with the message "null reference".
                Objects.requireNonNull(value, "null reference");

                // Removal from b, from a and from the tracker happens under one lock, so code that
                // synchronizes on the same object never sees the value in only some of them.
                synchronized (listeners.c.a) {
                    listeners.b.remove(value);
                    listeners.a.remove(value);
                    Tracker.instance.untrack(value);
                }
                return;
            }
            case 24: {
                // Kinds 24 to 26 pass target and argument unchanged to the bridge's static helper
                // for that kind.
                YouTubePlayerBridge.f((YouTubePlayerBridge) this.target, (PlayerConstants.PlayerState) this.argument);
                return;
            }
            case 25: {
                YouTubePlayerBridge.g((YouTubePlayerBridge) this.target, (PlayerConstants.PlaybackQuality) this.argument);
                return;
            }
            case 26: {
                YouTubePlayerBridge.j((YouTubePlayerBridge) this.target, (String) this.argument);
                return;
            }
            case 27: {
                Transport.TransportEntry entry = (Transport.TransportEntry) target;
                MediaItem item = (MediaItem) argument;
                // The media item goes straight to the entry's transport.
                entry.transport.send(item);
                return;
            }
            case 28: {
                Transport.TransportEntry entry = (Transport.TransportEntry) target;
                Packet packet = (Packet) argument;
                Objects.requireNonNull(entry);
                synchronized (packet) {
                }
                entry.transport.sendPacket(packet);
                return;
            }
            default: {
                // Kind 29 lands here. The slot's value is delivered to the item unless the slot
                // was cancelled first.
                Registry.Slot slot = (Registry.Slot) target;
                Registry.Item item = (Registry.Item) argument;
                if (!slot.cancelled) {
                    item.deliver(slot.value);
                }
                return;
            }
        }
    }
}
