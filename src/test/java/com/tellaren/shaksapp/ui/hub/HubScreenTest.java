package com.tellaren.shaksapp.ui.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.InputDevice;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.mapping.MappingDatabase;
import app.mapping2.AppListAdapter;
import app.mapping2.MappingItemDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.opencsv.CSVWriter;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.ShadowRealSleepSystemClock;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The hub as the app opens it, with a CSV of two games and the gamepad stand-in;
 *  SystemClock.sleep really sleeps, so a Bluetooth write's 16-byte pieces reach the pad apart, as over a link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGamepadUsbConnection.class, ShadowRealSleepSystemClock.class})
public class HubScreenTest {
    static final String DATA = "a564803ec8c044c840382c813e000000000000000000000000000000000000000000000000000000000000c8800c5802320f0800000000";
    static final String ADDRESS = "00:1B:29:00:00:01";
    final Context app = RuntimeEnvironment.getApplication();
    final GamepadStandIn pad = new GamepadStandIn();
    SharedPreferences prefs;

    /** Waits for c, running the main looper 50 ms (of its clock) at a time. */
    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(20); }
        assertTrue("timed out", c.getAsBoolean());
    }

    @Before
    public void games() throws Exception {
        StandInHookup.initAdminList();
        FirebaseAuth.getInstance().signOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        File icon = new File(app.getFilesDir(), "one.png");
        icon.createNewFile();
        try (CSVWriter w = new CSVWriter(new FileWriter(new File(app.getFilesDir(), "hub_game_data.csv")))) {
            w.writeNext(new String[]{"m1", "Game One", "pkg.one", icon.getPath(), DATA, "Game One : A", DATA, "Game One : B"});
            w.writeNext(new String[]{"jm2", "Game Two", "pkg.two", "/missing.png", DATA, "Game Two : A"});
        }
        prefs = app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE);
        prefs.edit().putString("latest_games_id", "jm2,m1").commit();
    }

    private navigation_hub openHub() {
        return openHub(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The hub tab, opened from the running program's home. */
    private static navigation_hub openHub(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        host.getNavController().navigate(R.id.navigation_hub);
        ShadowLooper.idleMainLooper();
        return (navigation_hub) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The stand-in, paired over Bluetooth as the default pad and connected, in the given mode. */
    private Gamepad connectPad(int mode) throws Exception {
        pad.mode = mode;
        StandInHookup.pairBluetooth(pad, ADDRESS, true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(g.description);
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        await(() -> g.status == mode);
        return g;
    }

    /** Taps the game row at position and returns the sheet it opened. */
    private static MappingItemDialogFragment openSheet(navigation_hub hub, int position) {
        RecyclerView list = hub.recyclerViewGameList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(position);
        row.performClick();
        ShadowLooper.idleMainLooper();
        return (MappingItemDialogFragment) hub.getParentFragmentManager().findFragmentByTag(row.getTag().toString());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensWithRecentsAndNoGamepad() {
        navigation_hub hub = openHub();
        assertEquals(java.util.Arrays.asList("m1", "", "", "", "", ""), hub.latestGameIds);
        assertEquals(View.VISIBLE, hub.layoutLatestApp.getVisibility());
        assertEquals(2, hub.recyclerViewGameList.getAdapter().getItemCount());
        assertEquals(hub.getString(R.string.text_error_no_gamepad), hub.textGamepad.getText().toString());
        assertEquals(View.VISIBLE, hub.cardAddGamepad.getVisibility());
        // Add a pad in the Bluetooth settings
        hub.cardAddGamepad.performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextStarted().getAction());
    }

    /** Launch gates and monitor choice: edit mode needs the overlay permission; with no pad the launch stops at
     *  the gamepad-off notice, whose "delete" removes the game (no server copy to offer). */
    @Test
    public void launchGatesAndDeleteWithoutPad() throws Exception {
        navigation_hub hub = openHub();
        hub.setLaunchApp("m1", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.text_permission_overlay_window_desc), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:com.tellaren.shaksapp", nextStarted().getDataString());

        hub.setLaunchApp("m1", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.text_error_gamepad_turn_off), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog delete = dialog();
        assertEquals(View.GONE, delete.findViewById(R.id.checkBox).getVisibility());
        click(delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, hub.gameList.size());
        assertEquals(0, MappingDatabase.findMappingRecord("m1").length);
        assertEquals(1, MappingDatabase.INSTANCE.loadMappingFile(MappingDatabase.filePath).size());
    }

    /** "yes, a monitor" stores the display before the last (TV look); "just the phone" the last one. */
    @Test
    public void monitorChoice() {
        navigation_hub hub = openHub();
        TextView look = hub.root.findViewById(R.id.text_setting_monitor);
        hub.root.findViewById(R.id.button_setting_monitor).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(hub.lastDisplayId - 1, prefs.getInt("internalMonitor", -9));
        assertEquals(hub.getString(R.string.mode_tv), look.getText().toString());

        hub.root.findViewById(R.id.button_setting_monitor).performClick();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(hub.lastDisplayId, prefs.getInt("internalMonitor", -9));
        assertTrue(prefs.getBoolean("needLetterbox", false));
        assertEquals(hub.getString(R.string.mode_smartphone), look.getText().toString());
    }

    @Test
    public void helpAndClearRecents() {
        navigation_hub hub = openHub();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("manual_mapping_services", "https://example.invalid/manual"));
        hub.root.findViewById(R.id.button_info_touch_mode).performClick();
        assertEquals("https://example.invalid/manual", nextStarted().getDataString());
        hub.root.findViewById(R.id.button_arrow_latest).performClick();
        assertEquals(View.GONE, hub.layoutLatestApp.getVisibility());
        assertTrue(!prefs.contains("latest_games_id"));
    }

    /** A pad out of touch mode shows its name, battery and the troubleshooting link; a
     *  dropped link shows the reconnect card, which reconnects; picking the pad shows it again. */
    @Test
    public void padCardFollowsThePad() throws Exception {
        Gamepad g = connectPad(1);
        navigation_hub hub = openHub();
        assertEquals(pad.name, hub.textGamepad.getText().toString());
        assertEquals(Gamepad.batteryIcon(pad.batteryMv), shadowOf(hub.imageBattery.getDrawable()).getCreatedFromResId());
        assertEquals(hub.getString(R.string.text_not_match_touch_mode), hub.textStatus.getText().toString());
        // a mode report checks again; the notice's Troubleshoot opens the Remote Config link
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("manual_mapping_services_trouble", "https://example.invalid/trouble"));
        AlertDialog first = dialog();
        g.checkModeIfStale(true);
        await(() -> dialog() != first);
        assertEquals(hub.getString(R.string.text_error_not_touch_mode), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.invalid/trouble", nextStarted().getDataString());

        BluetoothDevice device = GamepadAdminList.INSTANCE.getBluetoothAdapter().getRemoteDevice(ADDRESS);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.text_device_disconnect), hub.textStatus.getText().toString());
        assertFalse(g.isConnected());
        hub.cardReconnect.performClick();
        assertTrue(g.isConnected());

        hub.root.findViewById(R.id.card_controller).performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(View.GONE, hub.layoutDisconnectGamepad.getVisibility());
    }

    /** Without BLUETOOTH_CONNECT the card offers this app's details; once
     *  granted, a pad whose unfinished update home cancelled when it bound the pad shows the
     *  cancelled-update notice. */
    @Test
    public void withoutBluetoothPermissionTheCardOpensThisAppsDetails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        navigation_hub hub = openHub();
        assertEquals(hub.getString(R.string.text_error_bluetooth_permission), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent details = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.tellaren.shaksapp", details.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        StandInHookup.pairBluetooth(pad, ADDRESS, true);
        prefs.edit().putString("targetAddress", ADDRESS).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !prefs.contains("targetAddress"));
        GamepadAdminList.INSTANCE.setDefaultAddress(ADDRESS);
        hub.connectGamepad(); // as the hub's next resume does
        assertEquals(hub.getString(R.string.text_error_cancelled_update), shadowOf(dialog()).getTitle().toString());
    }

    /** A touch-mode pad whose input is no touch screen asks for a re-pair: the pad drops
     *  this host and, 3 s later, the Bluetooth settings open. */
    @Test
    public void touchModePadWithAGamepadInputIsRePaired() throws Exception {
        connectPad(5);
        navigation_hub hub = openHub();
        assertEquals(hub.getString(R.string.text_error_mismatched_gamepad_hid), hub.textStatus.getText().toString());
        hub.cardAddGamepad.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.text_error_please_repair_gamepad), ShadowToast.getTextOfLatestToast());
        await(() -> pad.hostRemoved);
        Thread.sleep(3200); // the re-pair thread waits 3 s, then connects the default pad (none now)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextStarted().getAction());
    }

    /** From the program's start: home binds the pad and drops its link; in the
     *  hub, the pad is on its card, and a tile's sheet, "run with mapping", brings the link up again:
     *  the touch data goes in one Bluetooth write (mirrored on a turned screen), the recents and
     *  service prefs are written, then the game and the editor (extra "close") start, once each; the
     *  editor opens on that mapping. */
    @Test
    public void tileSheetLaunchesTheGameWithItsMapping() throws Exception {
        pad.mode = 5;
        StandInHookup.pairBluetooth(pad, ADDRESS, InputDevice.SOURCE_TOUCHSCREEN);
        StandInHookup.serveEachLink(ADDRESS, pad);
        ComponentName game = new ComponentName("pkg.one", "pkg.one.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home binds the pad: it connects, reads the pad, then drops the link
        await(() -> {
            Gamepad g = GamepadAdminList.INSTANCE.getGamepad(ADDRESS);
            return g != null && g.status == 5 && !g.isConnected();
        });
        navigation_hub hub = openHub(activity);
        assertEquals(pad.name, hub.textGamepad.getText().toString());
        assertNull(dialog());
        MappingItemDialogFragment sheet = openSheet(hub, 0);
        pad.received.clear();
        sheet.requireView().findViewById(R.id.button_run_edit_mode).performClick();
        await(() -> hub.requireActivity().isFinishing());
        Thread.sleep(200); // a second SET_TOUCH answer would launch again 500 ms on
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        StringBuilder sent = new StringBuilder();
        for (byte[] p : new java.util.ArrayList<>(pad.received)) for (byte b : p) sent.append(String.format("%02x", b));
        // point A (x 100, y 1000) mirrored against 1200 is (200 << 12) + 1100; orientation 0x00 becomes 0x20
        int at = sent.indexOf("a54c840c");
        assertTrue(sent.toString(), at >= 0);
        assertEquals("2f", sent.substring(at + 98, at + 100));
        assertTrue(sent.indexOf("a54c840c", at + 2) > at);
        assertEquals("m1", prefs.getString("latest_games_id", ""));
        assertEquals("m1", prefs.getString("service_mapping_id", ""));
        assertEquals("pkg.one", prefs.getString("service_gamepkg", ""));
        assertEquals(ADDRESS, prefs.getString("service_address", ""));
        Intent editor = nextStarted(); // the last started comes first
        assertEquals(1, editor.getIntExtra("close", -1));
        assertEquals("pkg.one", nextStarted().getComponent().getPackageName());
        assertNull(nextStarted()); // the game and the editor start once

        KeyMappingActivity kma = Robolectric.buildActivity(KeyMappingActivity.class, editor).setup().get();
        assertEquals("m1", kma.mappingId);
        assertEquals("Game One", kma.gameName);
        assertEquals(DATA, kma.editedDataString.get(1));
    }

    /** Over USB: a USB pad connected in Android mode is put in touch mode, then takes
     *  one record per completed transfer; a game that is not installed offers its Play Store page. */
    @Test
    public void usbPadTakesOneRecordPerTransfer() throws Exception {
        StandInHookup.plugUsb(pad, true);
        ShadowSettings.setCanDrawOverlays(true);
        navigation_hub hub = openHub();
        Gamepad g = GamepadAdminList.INSTANCE.getDefaultGamepad();
        g.connect();
        await(g::isConnected);
        g.checkModeIfStale(true);
        await(() -> g.status == 1);
        hub.connectGamepad(); // as the hub's next resume does
        pad.received.clear();
        hub.setLaunchApp("m1", 1);
        await(() -> dialog() != null && hub.getString(R.string.text_error_launch_app).equals(shadowOf(dialog()).getTitle().toString()));
        assertTrue(pad.received.stream().anyMatch(p -> p[0] == 12 && p[2] == (byte) 0xC2 && p[4] == 5));
        // each 54-byte record goes as a long 0xA5 event (seq 0, 1); the next record after "completed"
        assertEquals(2, pad.received.stream().filter(p -> p[0] == 0x0A && p[2] == (byte) 0xA5 && p[4] == 0 && p[5] == 0).count());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=pkg.one", nextStarted().getDataString());
        g.disconnect();
    }

    /** Launching a downloaded mapping asks a signed-in user for a like: "not liked" records it
     *  and says so; "yes" likes it on the server (one like, and one download from a user without the
     *  download marker; the user's copy and marker liked), and closing the answer sends the touch data. */
    @Test
    public void launchingADownloadedMappingAsksForALike() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        prefs.edit().putString("service_mapping_id", "jm2").commit();
        connectPad(5);
        navigation_hub hub = openHub();
        RecyclerView list = hub.recyclerViewGameList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.request_first_like_mapping_data), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getStringSet("liked_mapping_id", null).contains("jm2"));
        assertEquals(hub.getString(R.string.text_not_liked_mapping_desc) + "\n" + hub.getString(R.string.text_run_game_soon), message(dialog()));

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.document("mapping_list/m2").set(Map.of("packageName", "pkg.two", "downloads", 2L, "likes", 5L));
        DocumentReference copy = db.document("user_list/" + uid + "/models/" + Build.MODEL + "/mapping/pkg.two");
        copy.set(Map.of("mappingID", "m2"));
        prefs.edit().remove("liked_mapping_id").commit();
        pad.received.clear();
        hub.setLaunchApp("jm2", 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> hub.getString(R.string.text_liked_mapping_success).equals(message(dialog())));
        assertTrue(prefs.getStringSet("liked_mapping_id", null).contains("jm2"));
        assertEquals(3L, (long) db.document("mapping_list/m2").get().getResult().getLong("downloads"));
        assertEquals(6L, (long) db.document("mapping_list/m2").get().getResult().getLong("likes"));
        assertEquals(Boolean.TRUE, copy.get().getResult().get("like"));
        assertEquals(Boolean.TRUE, db.document("mapping_list/m2/downloads/" + uid).get().getResult().get("like"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> pad.received.stream().anyMatch(p -> (p[0] & 0xFF) == 0xA5));
    }

    /** "add" opens the app scan, which lists an installed game with the built-in Remote
     *  Config defaults; a signed-in user picks a search, and a code that starts with "i" (more than 5
     *  characters) opens the online list on it. */
    @Test
    public void addGameScansOrSearchesByCode() throws Exception {
        FirebaseFirestore.getInstance().document("mapping_list/abcdef").set(Map.of("screenRatio", 16.0, "models", "M", "data0", DATA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        PackageInfo game = new PackageInfo();
        game.packageName = "pkg.three";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "pkg.three";
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        navigation_hub hub = openHub();
        hub.root.findViewById(R.id.button_add_game).performClick();
        ShadowLooper.idleMainLooper();
        NavController nav = NavHostFragment.findNavController(hub);
        assertEquals(R.id.gameListFragment, nav.getCurrentDestination().getId());
        GameListFragment games = (GameListFragment) ((NavHostFragment) hub.getParentFragment()).getChildFragmentManager().getPrimaryNavigationFragment();
        games.buttonScan.performClick();
        await(() -> hub.getString(R.string.text_select_add_application).equals(games.messageStatus.getText().toString()));
        assertTrue(((AppListAdapter) games.recyclerApps.getAdapter()).apps.stream().anyMatch(a -> a.packageName.equals("pkg.three")));
        nav.popBackStack();
        ShadowLooper.idleMainLooper();

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        hub.root.findViewById(R.id.button_add_game).performClick();
        assertEquals(3, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(2);
        AlertDialog code = dialog();
        assertEquals(View.GONE, code.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ((EditText) code.findViewById(R.id.editText)).setText("iabcdef");
        assertEquals(View.VISIBLE, code.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(code, DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.id.mappingListFragment, nav.getCurrentDestination().getId());
        assertEquals("iabcdef", nav.getCurrentBackStackEntry().getArguments().getString("mappingID"));
        NavHostFragment host = (NavHostFragment) hub.getParentFragment();
        assertTrue(((MappingListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).getMappingDataMap().containsKey("iabcdef"));
    }

    /** A tile's sheet restores the backup <pkg>.map into the row, under a shared id, and
     *  drops the cached previews. */
    @Test
    public void sheetRestoresTheBackup() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "pkg.one.map"))) {
            out.write(("{\"writer\":\"someone\",\"data0\":\"a5aa\",\"data1\":\"a5bb\"}").getBytes());
        }
        navigation_hub hub = openHub();
        MappingItemDialogFragment sheet = openSheet(hub, 0);
        File captured = new File(app.getCacheDir(), "captured-pkg.one.webp");
        File saved = new File(app.getCacheDir(), "saved-pkg.one.webp");
        captured.createNewFile();
        saved.createNewFile();
        sheet.requireView().findViewById(R.id.button_restore_mapping).performClick();
        ShadowLooper.idleMainLooper();
        String[] row = MappingDatabase.INSTANCE.loadMappingFile(MappingDatabase.filePath).get(1);
        assertEquals(java.util.Arrays.asList("j1", "Game One", "pkg.one"), java.util.Arrays.asList(row).subList(0, 3));
        assertEquals("a5aa", row[4]);
        assertEquals("a5bb", row[6]);
        assertFalse(captured.exists() || saved.exists());
    }

    /** Deleting a downloaded game from its sheet drops its rows and preview and, with the box
     *  ticked, its server copy. */
    @Test
    public void deleteFromTheSheetWithTheServerCopy() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.document("mapping_list/m2").set(Map.of("writer", FirebaseAuth.getInstance().getCurrentUser().getUid()));
        navigation_hub hub = openHub();
        MappingItemDialogFragment sheet = openSheet(hub, 1);
        File saved = new File(app.getCacheDir(), "saved-pkg.two.webp");
        saved.createNewFile();
        sheet.requireView().findViewById(R.id.button_delete_mapping).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog delete = dialog();
        CheckBox box = delete.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        assertEquals(hub.getString(R.string.text_delete_mapping_with_server_checked), box.getText().toString());
        click(delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, hub.gameList.size());
        assertEquals(0, MappingDatabase.findMappingRecord("jm2").length);
        assertFalse(saved.exists());
        await(() -> !db.document("mapping_list/m2").get().getResult().exists());
    }
}
