package app.dispatch2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.f1_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.r_2;
import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.tellaren.shaksapp.test.TestGamepadActivity;
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;
import com.tellaren.shaksapp.ui.home.HomeFragment;
import com.tellaren.shaksapp.ui.hub.navigation_hub;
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

import kotlin.jvm.internal.Intrinsics;

import support.LogType;
import support.SaveRequest;

import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import app.listeners.ForceCloseDialogListener;
import app.listeners.NotMappingDialogListener;
import app.mapping.DialogClickListener;

import common.Assert;
import common.FileLogger;

import appcontext.AppContext;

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
 * One Runnable type for many posted actions: each constructor fixes a kind and stores a target and
 * an argument, and run() performs the matching action. All fields are final, so a task always runs
 * the same action.
 */
public final class DispatchTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(FirmwareUpdateActivity target, androidx.appcompat.app.e_2.a_2 argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(GamepadOptionActivity target, Gamepad argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(KeyMappingActivity target, SaveRequest argument) {
        this.kind = 4;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(TestGamepadActivity target, GamepadCore argument) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(TestGamepadActivity target, byte[] bytes) {
        this.kind = 6;
        this.target = target;
        this.argument = bytes;
    }

    public DispatchTask(DashboardFragment target, String argument) {
        this.kind = 7;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(HomeFragment target, Bundle argument) {
        this.kind = 8;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(navigation_hub target, r_2 argument) {
        this.kind = 10;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(navigation_hub target, Gamepad argument) {
        this.kind = 9;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(com.google.firebase.storage.d_2 target, Object argument) {
        this.kind = 23;
        this.target = target;
        this.argument = argument;
    }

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

    public DispatchTask(String target, GamepadOptionActivity argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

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

    public DispatchTask(LogType target, KeyMappingActivity argument) {
        this.kind = 3;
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
        // Each case casts target and argument back to the types its constructor took, so a new
        // constructor needs its own kind and a matching case. Kind numbers do not follow
        // constructor order.
        switch (kind) {
            case 0: {
                FirmwareUpdateActivity activity = (FirmwareUpdateActivity) target;
                androidx.appcompat.app.e_2.a_2 builder = (androidx.appcompat.app.e_2.a_2) argument;

                int showing;
                // checkNotNullParameter throws NullPointerException naming the parameter when it
                // is null; the same holds in every case below.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(builder, "$builder");
                showing = 0;
                Dialog current = activity.dialog;
                // A new dialog is created only when none is showing, so repeated posts do not
                // stack dialogs; a dismissed dialog is replaced in the field.
                if (current != null) {
                    if (current.isShowing()) {
                        showing = 1;
                    } else {
                        showing = 0;
                    }
                }

                if (showing == 0) {
                    androidx.appcompat.app.e_2 created = builder.create();
                    activity.dialog = created;
                    if (created != null) {
                        created.show();
                        return;
                    }

                    return;
                }

                return;
            }
            case 1: {
                String tag = (String) target;
                GamepadOptionActivity activity = (GamepadOptionActivity) argument;
                Intrinsics.checkNotNullParameter(tag, "$tag");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Only the "FIRMWARE" tag refreshes the options, and checkDeviceConfigs runs
                // before the support flags are read.
                if (Intrinsics.areEqual(tag, "FIRMWARE")) {
                    Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (bta != null) {
                        bta.checkDeviceConfigs();
                        activity.setMultiMappingEnabled(bta.supportsMultiMapping());
                        activity.setCalibrationEnabled(bta.supportsCalibration());
                    }
                }
                return;
            }
            case 2: {
                GamepadOptionActivity activity = (GamepadOptionActivity) target;
                Gamepad gamepad = (Gamepad) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(gamepad, "$it");
                activity.setMultiMappingEnabled(gamepad.supportsMultiMapping());
                activity.setCalibrationEnabled(gamepad.supportsCalibration());
                return;
            }
            case 3: {
                LogType hexRef = (LogType) target;
                KeyMappingActivity activity = (KeyMappingActivity) argument;
                Intrinsics.checkNotNullParameter(hexRef, "$string");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Log.i("KeyMappingActivity", Intrinsics.stringPlus("log: ready to send data. -> ", hexRef.text));
                TextView monitor = activity.textMonitor;
                if (monitor == null) {
                    // The Kotlin helper always throws, so the throw null after it is never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                    throw null;
                } else {
                    monitor.setText(R.string.text_data_saving);
                    Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (bta != null) {
                        // The first two characters are skipped, so text shorter than two
                        // characters throws StringIndexOutOfBoundsException.
                        String s = ((String) hexRef.text).substring(2);
                        Intrinsics.checkNotNullExpressionValue(s, "this as java.lang.String).substring(startIndex)");
                        int len = s.length();
                        // Two hex digits fill one byte, rounding up for an odd count. Example:
                        // "0x1A2B" gives "1A2B", 4 digits, 2 bytes 0x1A and 0x2B; "0x1A2" gives 2
                        // bytes, 0x1A and 0x20, with the lone last digit in the high nibble.
                        byte[] data = new byte[len / 2 + len % 2];

                        // Parse the hex string two digits per byte
                        for (int j = 0; j < len; j += 2) {
                            // The high nibble is written first so a lone final digit still yields
                            // a byte; the low nibble is added only when a second digit exists.
                            data[j / 2] = (byte) (Character.digit(s.charAt(j), 16) << 4);
                            int i = j + 1;
                            if (i < len) {
                                int high = Character.digit(s.charAt(j), 16) << 4;
                                data[j / 2] = (byte) (high + Character.digit(s.charAt(i), 16));
                            }
                        }

                        bta.sendRawBytes(data);
                    }

                    // Counted whether or not a default gamepad was there to receive the data.
                    activity.sendCount += 1;
                    return;
                }
            }
            case 4: {
                KeyMappingActivity activity = (KeyMappingActivity) target;
                SaveRequest request = (SaveRequest) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(request, "$isSave");
                FrameLayout menu = activity.cardMenu;
                if (menu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardMenu");
                    throw null;
                } else {
                    // 4 is View.INVISIBLE, which hides the view but keeps its layout space.
                    menu.setVisibility(4);
                    TextView monitor = activity.textMonitor;
                    if (monitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                        throw null;
                    } else {
                        monitor.setVisibility(4);
                        // A save in progress is closed here: the flag is cleared, the gamepad
                        // switched and the save timer started. With no save in progress the result
                        // is shown directly.
                        if (activity.isSaving) {
                            activity.isSaving = false;
                            if (request.saved) {
                                monitor = activity.textMonitor;
                                if (monitor == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                                    throw null;
                                }

                                // Only a saved outcome changes the text; otherwise the monitor
                                // keeps the saving text set earlier.
                                monitor.setText(R.string.text_data_saved);
                            }

                            Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                            if (bta != null) {
                                bta.setModeTwo();
                            }

                            activity.saveTimer.start();
                        } else {
                            activity.showSaveResult(request.saved);
                        }

                        return;
                    }
                }
            }
            case 5: {
                TestGamepadActivity activity = (TestGamepadActivity) target;
                GamepadCore core = (GamepadCore) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(core, "$gamepadCore");
                ImageView batteryView = activity.battery;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("battery");
                    throw null;
                } else {
                    batteryView.setImageResource(Gamepad.batteryIcon(core.getBattery2()));
                    byte mode = core.status;
                    // A zero status is not applied as a mode; the default gamepad is asked to
                    // check its mode instead.
                    if (mode == 0) {
                        Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                        if (bta != null) {
                            bta.checkMode();
                        }
                    } else {
                        activity.updateMode(mode);
                    }

                    GamepadCore current = GamepadAdminList.INSTANCE.getDefaultGamepad();

                    // With no default gamepad the battery part of the log reads "null".
                    String every = "getBatteryPercent: Battery: " + (current != null ? Integer.valueOf(current.getBattery2()) : null) + " / value: " + core.computeBatteryPercent(core.getBattery2()) + " // Mode: " + GamepadCore.commands.modeName(core.status);
                    Intrinsics.checkNotNullParameter(every, "msg");
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: " + every);
                    return;
                }
            }
            case 6: {
                TestGamepadActivity activity = (TestGamepadActivity) target;
                byte[] data = (byte[]) argument;
                ImageView stickView = activity.targetLS;
                if (stickView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetLS");
                    throw null;
                } else {
                    TextView stickText = activity.textLS;
                    if (stickText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textLS");
                        throw null;
                    } else {
                        // data must hold at least five bytes; bytes 3 and 4 feed the left stick.
                        TestGamepadActivity.updateTouchStick(activity, "L-Stick", stickView, stickText, data[3], data[4]);
                        return;
                    }
                }
            }
            case 7: {
                o_2 fragment = (DashboardFragment) target;
                String message = (String) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(message, "$message");
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.o());
                builder.setTitle(R.string.text_title_error);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, ForceCloseDialogListener.DISMISS_DASHBOARD);
                builder.create().show();
                return;
            }
            case 8: {
                HomeFragment fragment = (HomeFragment) target;
                Bundle bundle = (Bundle) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bundle, "$bundle");
                NavHostFragment.z0(fragment).e(R.id.navigation_hub, bundle, null);
                return;
            }
            case 9: {
                navigation_hub hub = (navigation_hub) target;
                GamepadCore gamepad = (Gamepad) argument;
                Intrinsics.checkNotNullParameter(hub, "this$0");
                Intrinsics.checkNotNullParameter(gamepad, "$it");
                TextView nameView = hub.textGamepad;
                if (nameView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textGamepad");
                    throw null;
                } else {
                    nameView.setText(gamepad.deviceName);
                    Log.i("NavigationHub", "connectedGamepad: " + gamepad.deviceName + " - battery: " + gamepad.getBattery2());
                    // The icon is updated only for readings above 1000; lower readings leave the
                    // current icon as it is.
                    if (gamepad.getBattery2() > 1000) {
                        ImageView batteryView = hub.imageBattery;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
                            throw null;
                        }

                        batteryView.setImageResource(Gamepad.batteryIcon(gamepad.getBattery2()));
                    }

                    return;
                }
            }
            case 10: {
                navigation_hub hub = (navigation_hub) target;
                r_2 host = (r_2) argument;
                Intrinsics.checkNotNullParameter(hub, "this$0");
                Intrinsics.checkNotNullParameter(host, "$it");
                // The permission dialog is shown only when canShowDialog allows it; otherwise the
                // task does nothing.
                if (hub.canShowDialog()) {
                    new AlertDialog.Builder(hub.o()).setTitle(R.string.text_title_permission).setMessage(R.string.text_permission_overlay_window_desc).setPositiveButton(R.string.yes, new DialogClickListener(hub, host)).setNegativeButton(R.string.no, NotMappingDialogListener.DISMISS_NAVIGATION_HUB_DEFAULT).create().show();
                    return;
                }
                return;
            }
            case 11: {
                ProviderHolder holder = (ProviderHolder) target;
                ProviderResult provider = (ProviderResult) argument;
                Object value = provider;
                // The holder lock keeps the choice of set and the add together, so no other code
                // holding the same lock sees the value half-added.
                synchronized (holder) {
                    Set values;
                    // Until the deferred set exists, the provider itself is queued
                    if (holder.deferredValues == null) {
                        values = holder.values;
                    } else {
                        values = holder.deferredValues;
                        // Only on the deferred path is the provider resolved, and the resolved
                        // value is stored in place of the provider.
                        value = provider.get();
                    }

                    values.add(value);
                }
                return;
            }
            case 12: {
                Activity activity = (Activity) target;
                Runnable callback = (Runnable) argument;
                FragmentHelper.StopObserverFragment observer = FragmentHelper.findFragment(FragmentHelper.StopObserverFragment.class,
                        activity.getFragmentManager().findFragmentByTag("FirestoreOnStopObserverFragment"),
                        "FirestoreOnStopObserverFragment");
                if (observer == null || observer.isRemoving()) {
                    observer = new FragmentHelper.StopObserverFragment();
                    activity.getFragmentManager().beginTransaction().add(observer, "FirestoreOnStopObserverFragment")
                            .commitAllowingStateLoss();
                    activity.getFragmentManager().executePendingTransactions();
                }

                FragmentHelper.ListenerSet listeners = observer.listeners;
                synchronized (listeners) {
                    listeners.items.add(callback);
                }
                return;
            }
            case 13: {
                ListenerRegistry client = (ListenerRegistry) target;
                Credential user = (Credential) argument;
                // The credential callback must not arrive before the sync engine is set;
                // hardAssert fails otherwise.
                Assert.hardAssert(client.syncEngine != null, "SyncEngine not yet initialized");
                Logger.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.uid);
                QueryTargets engine = client.syncEngine;
                boolean userChanged = !engine.currentUser.equals(user);
                engine.currentUser = user;
                if (userChanged) {
                    // Every waiter on pending writes belongs to the previous user, so each one is
                    // failed with CANCELLED and the map is emptied rather than left to complete
                    // for the wrong user.
                    Iterator<Map.Entry<Integer, List<TaskCompletion<Void>>>> iterator = engine.pendingWrites.entrySet().iterator();

                    while (iterator.hasNext()) {
                        for (TaskCompletion pending : iterator.next().getValue()) {
                            FirebaseFirestoreException cancelled = new FirebaseFirestoreException(
                                    "'waitForPendingWrites' task is cancelled due to User change.",
                                    FirebaseFirestoreException.Code.CANCELLED);
                            pending.task.setException(cancelled);
                        }
                    }

                    engine.pendingWrites.clear();
                    LocalStore localStore = engine.localStore;
                    // The old user's batches must be read before the queue is swapped on the next
                    // line; after the swap only the new user's queue can be reached.
                    List<MutationBatch> oldBatches = localStore.mutationQueue.getAllMutationBatches();
                    localStore.mutationQueue = localStore.persistence.getMutationQueue(user);
                    localStore.persistence.runTransaction("Start MutationQueue", new f1_2(localStore));
                    List<MutationBatch> newBatches = localStore.mutationQueue.getAllMutationBatches();
                    // The local documents view is rebuilt over the new queue and also handed to
                    // the query engine, so both read local writes from the same user.
                    LocalDocuments localDocuments = localStore.localDocuments = new LocalDocuments(localStore.remoteDocuments, localStore.mutationQueue, localStore.indexManager);
                    ((QueryEngine) localStore.queryEngine).localDocuments = localDocuments;

                    // Collect the keys touched by the batches of both users
                    DocumentSet changedKeys = Document.EMPTY;
                    // Keys are gathered from both the old and the new user's batches, since
                    // documents with pending local writes from either user can now read
                    // differently; the documents for all of them are emitted together.
                    for (Iterator batchLists = Arrays.asList(new List[]{oldBatches, newBatches}).iterator(); batchLists.hasNext();) {
                        List batches = (List) batchLists.next();
                        Iterator batchIterator = batches.iterator();
                        while (batchIterator.hasNext()) {
                            for (Mutation mutation : ((MutationBatch) batchIterator.next()).mutations) {
                                changedKeys = changedKeys.add(mutation.key);
                            }
                        }
                    }

                    engine.emit(localStore.localDocuments.getDocuments(changedKeys), null);
                }

                RemoteStore remoteStore = engine.remoteStore;
                // This runs whether or not the user changed, so a started remote store always
                // reconnects with the new credential; a store that has not started is left alone.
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
                // A brand-new listener must not raise an event from the current online state
                // alone; hardAssert fails if it does.
                Assert.hardAssert(!listener.onOnlineStateChanged(listenerMap.onlineState), "onOnlineStateChanged() shouldn't raise an event for brand-new listeners.");
                QueryViewSnapshot viewSnapshot = queryListeners.viewSnapshot;
                // A listener joining an existing query gets the last snapshot at once; pending
                // events are flushed only if that produced an event.
                if (viewSnapshot != null && listener.onViewSnapshot(viewSnapshot)) {
                    listenerMap.flushPending();
                }

                // Only the first listener for a query starts a listen; later listeners share the
                // view and target already set up.
                if (firstListener) {
                    QueryTargets engine = listenerMap.syncEngine;
                    engine.begin("listen");
                    Assert.hardAssert(!engine.queryViewsByQuery.containsKey(query), "We already listen to query: %s", query);
                    LocalStore localStore = engine.localStore;
                    TargetQuery targetKey = query.toTarget();

                    TargetState targetState = localStore.targetCache.getTarget(targetKey);
                    int targetId;
                    // A target already in the cache keeps its id; otherwise a new id and state are
                    // allocated inside a persistence transaction.
                    if (targetState != null) {
                        targetId = targetState.targetId;
                    } else {
                        LocalStore.TargetAllocation allocation = new LocalStore.TargetAllocation(null);
                        localStore.persistence.runTransaction("Allocate target", new androidx.emoji2.text.e_2(localStore, allocation, targetKey));
                        targetId = allocation.targetId;
                        targetState = allocation.targetState;
                    }

                    // The target is put in both lookup maps only once, so a second query on the
                    // same target does not overwrite the existing entries.
                    if (localStore.targetsById.get(targetId) == null) {
                        localStore.targetsById.put(targetId, targetState);
                        localStore.targetIdsByTarget.put(targetKey, targetId);
                    }

                    targetId = targetState.targetId;
                    ResultPair queryResult = engine.localStore.executeQuery(query, true);
                    ViewSnapshot targetChange = null;
                    // When another query already uses this target, the new view gets a change with
                    // empty document sets carrying the current flag of the first such query's
                    // view, so it starts in the same sync state as that view.
                    if (engine.queryViewsByTarget.get(targetId) != null) {
                        KeyMappingDialogFragment firstQuery = engine.queryViewsByTarget.get(targetId).get(0);
                        boolean current = engine.queryViewsByQuery.get(firstQuery).view.syncState == 3;
                        DocumentSet<Document> empty;
                        targetChange = new ViewSnapshot(SyncState.EMPTY, current, empty = Document.EMPTY, empty, empty);
                    }

                    ViewBuilder view = new ViewBuilder(query, (DocumentSet) queryResult.second);
                    ResultPair viewChange = view.applyChanges(view.computeChanges((DocumentMap) queryResult.first), targetChange);
                    engine.updateTrackedLimbos((List) viewChange.second, targetId);
                    HubRunnable queryView = new HubRunnable(query, targetId, view);
                    engine.queryViewsByQuery.put(query, queryView);
                    // Each target id maps to a list of queries, created on first use.
                    if (!engine.queryViewsByTarget.containsKey(targetId)) {
                        engine.queryViewsByTarget.put(targetId, new ArrayList<>(1));
                    }

                    engine.queryViewsByTarget.get(targetId).add(query);
                    QueryViewSnapshot snapshot = (QueryViewSnapshot) viewChange.first;
                    // The listener map gets the initial snapshot before the remote store is told
                    // to watch the target.
                    QueryTargets.Listener callback = engine.callback;
                    List snapshots = Collections.singletonList(snapshot);
                    ((QueryListenerMap) callback).onViewSnapshots(snapshots);
                    engine.remoteStore.updateTarget(targetState);
                    queryListeners.targetId = targetState.targetId;
                }

                return;
            }
            case 15: {
                LocalStore localStore = (LocalStore) target;
                SyncState streamToken = (SyncState) argument;
                localStore.mutationQueue.setLastStreamToken(streamToken);
                return;
            }
            case 16: {
                ReadStream.Observer observer = (ReadStream.Observer) target;
                RpcHeaders headers = (RpcHeaders) argument;
                Objects.requireNonNull(observer);
                HashMap received = new HashMap<>();
                Set names;
                // An empty header set gives an empty name set, and nothing is logged.
                if (headers.isEmpty()) {
                    names = Collections.emptySet();
                } else {
                    HashSet res = new HashSet<>(headers.headerCount);

                    for (int i = 0; i < headers.headerCount; i++) {
                        // The constructor with hibyte 0 maps each byte to the char of the same
                        // value, so names are read as Latin-1 text.
                        res.add(new String(headers.getHeaderBytes(i), 0));
                    }
                    names = Collections.unmodifiableSet(res);
                }

                for (String name : (Set<String>) names) {
                    // Names are compared in lower case with Locale.ENGLISH so the match does not
                    // depend on the device locale; the stored key keeps the spelling as received.
                    String lowerCase = name.toLowerCase(Locale.ENGLISH);
                    if (StreamHeaders.ALLOWED.contains(lowerCase)) {
                        received.put(name, (String) headers.get(RpcHeaders.Key.of(name, RpcHeaders.STRING_MARSHALLER)));
                    }
                }

                // Logs only when at least one allowed header arrived; the hex identityHashCode
                // tells stream instances apart in the log.
                if (!received.isEmpty()) {
                    Logger.log(1, observer.stream.getClass().getSimpleName(), "(%x) Stream received headers: %s", System.identityHashCode(observer.stream), received);
                }

                return;
            }

            case 18: {
                RemoteStore remoteStore = (RemoteStore) target;
                Reachability.State state = (Reachability.State) argument;
                Objects.requireNonNull(remoteStore);
                // Streams restart only when the reported reachability disagrees with the current
                // online state: REACHABLE while not ONLINE, UNREACHABLE while not OFFLINE, or any
                // other state. A store that has not started is never restarted.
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
                // The semaphore is released only after the task has finished running.
                task.run();
                guard.semaphore.release();
                return;
            }
            case 20: {
                Lock lock = (Lock) target;
                Runnable task = (Runnable) argument;
                Objects.requireNonNull(lock);
                // The semaphore is released only after the task has finished running.
                task.run();
                lock.semaphore.release();
                return;
            }
            case 21: {
                TraceRegistry registry = (TraceRegistry) target;
                PerfEvent event = (PerfEvent) argument;
                PerfLogger logger = TraceRegistry.logger;
                TraceMetric metric = registry.createMetric(event);
                // createMetric may return null; such events add nothing.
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
                // createMetric may return null; such events add nothing.
                if (metric != null) {
                    registry.metrics.add(metric);
                }
                return;
            }
            case 23: {
                com.google.firebase.storage.d_2 listeners = (com.google.firebase.storage.d_2) target;
                Object value = argument;
                Objects.requireNonNull(listeners);
                // A null value is rejected with the message "null reference" before the lock is
                // taken.
                Objects.requireNonNull(value, "null reference");

                synchronized (listeners.c.a) {
                    listeners.b.remove(value);
                    listeners.a.remove(value);
                    Tracker.instance.untrack(value);
                }
                return;
            }
            case 24: {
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
                Registry.Slot slot = (Registry.Slot) target;
                Registry.Item item = (Registry.Item) argument;
                // Kind 29 and every kind without its own case land here, so target must be a
                // Registry.Slot and argument a Registry.Item; a cancelled slot delivers nothing.
                if (!slot.cancelled) {
                    item.deliver(slot.value);
                }
                return;
            }
        }
    }
}
