/*
 * Sends clicks on the navigation hub to one of eight actions picked by kind: open Bluetooth
 * settings, schedule hub runnables around a background task, offer ways to add a game, act on a
 * game tile, open a mapping dialog, open a remote-config link, clear recent games, or show the
 * external monitor dialog. Every branch works on the hub it was given and reads or changes its
 * preferences, views and fields. Kind 3, the tile tap, is the longest path: it logs the mapping,
 * then acts on the default gamepad's availability and connection.
 */
package app.mapping2;

import kotlin.collections.MapsKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import app.listeners.AppLogger;
import app.listeners.NotMappingDialogListener;
import app.mapping.MappingDatabase;
import kotlin.concurrent.ThreadsKt;
import gamepad2.DialogClickListener;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class HubButtonClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: values 0 to 6 each have their own case, and any other value
     * shows the external monitor dialog.
     */
    public final int kind;
    public final navigation_hub hub;

    public HubButtonClickListener(navigation_hub navigation_hub, int i10) {
        this.kind = i10;
        this.hub = navigation_hub;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                navigation_hub navigation_hub1 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub1, "this$0");
                FragmentActivity activity = navigation_hub1.getActivity();
                // getActivity() returns null while the hub is detached, and the click is then
                // ignored.
                if (activity != null) {
                    try {
                        activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                        return;
                    } catch (ActivityNotFoundException unused) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.text_add_gamepad);
                        builder.setMessage(R.string.text_error_cannot_open_bluetooth_setting);
                        builder.setPositiveButton(android.R.string.ok, NotMappingDialogListener.DISMISS_NAVIGATION_HUB);
                        builder.setOnDismissListener(new SettingsDismissListener(activity, 0));
                        builder.create().show();
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                navigation_hub navigation_hub2 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub2, "this$0");
                // Three steps in order: HubActionRunnable kind 6 is posted to the main thread,
                // DelayedRefreshTask starts on a new thread, and HubActionRunnable kind 7 is
                // posted to run 3000 ms later.
                new Handler(Looper.getMainLooper()).post(new HubActionRunnable(navigation_hub2, 6));
                ThreadsKt.thread(true, false, null, null, -1, DelayedRefreshTask.INSTANCE);
                new Handler(Looper.getMainLooper()).postDelayed(new HubActionRunnable(navigation_hub2, 7), 3000L);
                return;
            case 2:
                navigation_hub navigation_hub3 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub3, "this$0");
                FirebaseUser user2 = FirebaseAuth.getInstance().getCurrentUser();
                // Null when nobody is signed in, true only for a non-anonymous user; the null case
                // is then treated as false.
                Boolean valueOf = user2 == null ? null : Boolean.valueOf(!user2.isAnonymous());
                if (valueOf == null ? false : valueOf.booleanValue()) {
                    String[] functions = {navigation_hub3.getString(R.string.popup_search_game), navigation_hub3.getString(R.string.popup_search_uploaded_data), navigation_hub3.getString(R.string.popup_search_to_code)};
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(navigation_hub3.requireContext());
                    builder2.setTitle(R.string.text_add_new_game);
                    // This is the gamepad2 DialogClickListener, not the one in this package; it
                    // gets the same array of labels the list shows.
                    builder2.setItems(functions, new DialogClickListener(functions, navigation_hub3));
                    builder2.create().show();
                    return;
                }
                // Signed-out and anonymous users skip the menu and go straight to the game list.
                NavHostFragment.findNavController(navigation_hub3).navigate(R.id.action_navigation_hub_to_gameListFragment, null, null);
                return;
            case 3:
                navigation_hub navigation_hub4 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub4, "this$0");
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                Gamepad defaultGamepad = gamepadAdminList.getDefaultGamepad();
                if (defaultGamepad != null) {
                    // This checkMode call runs even when the gamepad later turns out to be
                    // unavailable.
                    defaultGamepad.checkMode();
                }
                // The tile's tag holds the mapping ID; a tile without a tag makes toString()
                // throw.
                String mappingId = view.getTag().toString();
                Drawable drawable = ((ImageView) view.findViewById(R.id.game_icon)).getDrawable();
                MappingDatabase mappingDatabase = MappingDatabase.INSTANCE;
                // Fields 1, 2 and 4 are read as app name, package and saved data, the same indexes
                // the upload code uses for appName, packageName and data0.
                String appName = MappingDatabase.getMappingField(mappingId, 1);
                String packageName = MappingDatabase.getMappingField(mappingId, 2);
                String savedData = MappingDatabase.getMappingField(mappingId, 4);
                SystemClock.sleep(25L);
                SharedPreferences preferences = navigation_hub4.preferences;
                if (preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                    throw null;
                }
                // internalMonitor falls back to primaryDisplayId, and the flag is true only when
                // lastDisplayId is strictly greater. For example, lastDisplayId 2 against a stored
                // 0 gives true, and equal ids give false.
                boolean isInternalDisplay = navigation_hub4.lastDisplayId > preferences.getInt("internalMonitor", navigation_hub4.primaryDisplayId);
                Pair[] pairArr = new Pair[5];
                pairArr[0] = new Pair("mappingID", mappingId);
                pairArr[1] = new Pair("AppName", appName);
                // The tapped tile's package (field 2) is logged, matching the other fields.
                pairArr[2] = new Pair("Package", packageName);
                pairArr[3] = new Pair("SavedData", savedData);
                pairArr[4] = new Pair("isInternalDisplay", Boolean.valueOf(isInternalDisplay));
                // Logged before any availability check, so every tap is recorded even when nothing
                // launches.
                AppLogger.trackProperties("onSetQuickGamepad", MapsKt.mapOf(pairArr));
                // The default gamepad is looked up again rather than reusing the first lookup; if
                // it is null here, the click ends after logging.
                Gamepad defaultGamepad2 = gamepadAdminList.getDefaultGamepad();
                if (defaultGamepad2 == null) {
                    return;
                }
                // For an unavailable gamepad the dialog depends on its connection: Bluetooth shows
                // the update-cancelled dialog, USB shows the unsupported dialog, and with neither
                // nothing is shown.
                if (!defaultGamepad2.available) {
                    if (defaultGamepad2.isBluetoothConnected()) {
                        navigation_hub4.showUpdateCancelledDialog();
                    } else if (defaultGamepad2.isUsbConnected()) {
                        navigation_hub4.showUnsupportedGamepadDialog();
                    }
                    return;
                }
                // For an available gamepad Bluetooth is checked first, then USB; with neither, the
                // gamepad-off dialog gets the tile's name, ID and icon.
                if (defaultGamepad2.isBluetoothConnected()) {
                    // With a device id of -1 nothing launches; only a log line is written.
                    if (defaultGamepad2.getDeviceId() != -1) {
                        // Any status other than 5 calls checkModeIfStale(true) and stops; the
                        // mapping is applied only when status is 5 at the time of the tap.
                        if (defaultGamepad2.status != 5) {
                            defaultGamepad2.checkModeIfStale(true);
                            return;
                        }
                        AppLogger.logInfo("dataString", appName + " - " + packageName + " - " + savedData);
                        // launchPackage is stored on the hub before any of the three outcomes
                        // below.
                        navigation_hub4.launchPackage = packageName;
                        // Default mappings open the mapping dialog, tagged with the mapping ID,
                        // instead of sending touch data.
                        if (MappingDatabase.isDefaultMapping(mappingId)) {
                            MappingItemDialogFragment mappingDialogFragment = new MappingItemDialogFragment();
                            mappingDialogFragment.setOwner(Boolean.TRUE);
                            mappingDialogFragment.setDismissListener(navigation_hub4.bundleReceiver);
                            mappingDialogFragment.show(navigation_hub4.getParentFragmentManager(), view.getTag().toString());
                            return;
                        }
                        SharedPreferences preferences1 = navigation_hub4.preferences;
                        if (preferences1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("preferences");
                            throw null;
                        }
                        // Once an internalMonitor value has been saved, touch data goes out
                        // directly. Otherwise the monitor dialog is shown first, with
                        // HubSaveRunnable carrying the mapping ID.
                        if (preferences1.contains("internalMonitor")) {
                            navigation_hub4.sendTouchData(mappingId);
                            return;
                        }
                        navigation_hub4.showExternalMonitorDialog(new HubSaveRunnable(navigation_hub4, mappingId, 1));
                        return;
                    }
                    AppLogger.logInfo("NavigationHub", "onSetQuickGamepad: No Gamepad.");
                } else if (defaultGamepad2.isUsbConnected()) {
                    AppLogger.logInfo("dataString", appName + " - " + packageName + " - " + savedData);
                    navigation_hub4.launchPackage = packageName;
                    if (MappingDatabase.isDefaultMapping(mappingId)) {
                        MappingItemDialogFragment mappingDialogFragment2 = new MappingItemDialogFragment();
                        mappingDialogFragment2.setOwner(Boolean.TRUE);
                        mappingDialogFragment2.setDismissListener(navigation_hub4.bundleReceiver);
                        mappingDialogFragment2.show(navigation_hub4.getParentFragmentManager(), view.getTag().toString());
                        return;
                    }
                    SharedPreferences preferences1 = navigation_hub4.preferences;
                    if (preferences1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("preferences");
                        throw null;
                    }
                    if (preferences1.contains("internalMonitor")) {
                        navigation_hub4.sendTouchData(mappingId);
                        return;
                    }
                    navigation_hub4.showExternalMonitorDialog(new HubLoadRunnable(navigation_hub4, mappingId, 1));
                    return;
                }
                navigation_hub4.showGamepadOffDialog(appName, mappingId, drawable);
                return;
            case 4:
                navigation_hub navigation_hub5 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub5, "this$0");
                GamepadAdminList gamepadAdminList2 = GamepadAdminList.INSTANCE;
                Gamepad defaultGamepad3 = gamepadAdminList2.getDefaultGamepad();
                if (defaultGamepad3 != null) {
                    // The hub becomes the gamepad's listener before the dialog opens, whether or
                    // not the gamepad is available.
                    defaultGamepad3.listener = navigation_hub5;
                    Gamepad defaultGamepad4 = gamepadAdminList2.getDefaultGamepad();
                    boolean z12 = false;
                    // Availability comes from a second lookup of the default gamepad; checkMode
                    // runs only when that one reports available.
                    if (defaultGamepad4 != null && defaultGamepad4.available) {
                        z12 = true;
                    }
                    if (z12) {
                        defaultGamepad3.checkMode();
                    }
                }
                MappingItemDialogFragment mappingDialogFragment3 = new MappingItemDialogFragment();
                mappingDialogFragment3.setOwner(Boolean.TRUE);
                mappingDialogFragment3.setDismissListener(navigation_hub5.bundleReceiver);
                // The view's tag string is also used as the fragment tag when the dialog is shown.
                mappingDialogFragment3.show(navigation_hub5.getParentFragmentManager(), view.getTag().toString());
                return;
            case 5:
                navigation_hub navigation_hub6 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub6, "this$0");
                // The URL is read from the manual_mapping_services remote config value each time
                // the button is clicked.
                navigation_hub6.requireActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(FirebaseRemoteConfig.getInstance().getString("manual_mapping_services"))));
                return;
            case 6:
                navigation_hub navigation_hub7 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub7, "this$0");
                SharedPreferences sharedPreferences = navigation_hub7.preferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                    throw null;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Both the stored key and the in-memory latestGameIds are cleared, so the section
                // stays empty now and after a restart.
                editor.remove("latest_games_id");
                // apply() writes in the background; the list and the view are updated without
                // waiting for it.
                editor.apply();
                navigation_hub7.latestGameIds.clear();
                View view2 = navigation_hub7.layoutLatestApp;
                if (view2 != null) {
                    // GONE, so the section also stops taking layout space.
                    view2.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutLatestApp");
                    throw null;
                }
            default:
                navigation_hub navigation_hub8 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub8, "this$0");
                // Passes no follow-up runnable, unlike the tile branch, which passes one carrying
                // the mapping ID.
                navigation_hub8.showExternalMonitorDialog(null);
                return;
        }
    }
}
