package com.tellaren.shaksapp.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dordavel.channel.plugin.android.ChannelIO;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.ShadowGamepadUsbManager;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import gamepad2.GamepadBrands;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import kotlinx.coroutines.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's jobs, through HomeFragment in MainActivity with the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGamepadUsbConnection.class, ShadowGamepadUsbManager.class})
public class HomeFragmentTest {
    private static final String ADDRESS = "00:1B:29:00:00:01";
    private final GamepadStandIn pad = new GamepadStandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInHookup.initAdminList();
        // The gamepad table is read once per run; MainActivity's defaults lack the stand-in's model.
        // Its firmware address answers nothing here (no outside network in tests).
        GamepadBrands.brandJson.put("0304", new org.json.JSONObject(StandInHookup.BRANDS).getJSONObject("0304")
                .put("fwAddress", "https://localhost:1/fw_s3i"));
    }

    // Robolectric grants permissions per application, so calling this before building MainActivity
    // keeps the home screen from opening the Bluetooth explanation dialog that
    // asksForTheBluetoothPermission expects.
    private void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    // Polls condition up to 400 times; each round advances the paused main looper by 20 ms and
    // sleeps 20 ms of real time so background threads can progress, about 8 s of each before
    // giving up.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes and only a real timeout reports "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in paired and connected over Bluetooth, its model, firmware and battery read. */
    private Gamepad connectPad() throws InterruptedException {
        StandInHookup.pairBluetooth(pad, ADDRESS, true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        await(() -> g.status == 1 && g.channel == pad.channel && g.getFirmwareVersion() == pad.firmwareVersion && g.getBattery() == pad.batteryMv);
        return g;
    }

    // The cast holds only while home is the primary navigation fragment; called after navigating
    // away it throws ClassCastException.
    private static HomeFragment home(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The card at position i, laid out. */
    private static View card(MainActivity activity, int i) {
        // Advancing the main looper 100 ms lets pending adapter updates lay out first, since
        // findViewByPosition returns null for positions that are not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.list_gamepads);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** No pad, then a Bluetooth pad and a USB pad, each on its card, then "add"; a tap on the USB pad asks for its permission. */
    @Test
    public void showsTheGamepadCards() throws Exception {
        grantBluetooth();
        // setup() runs create, start, postCreate, resume and visible, so the home screen has
        // filled its list before the first card is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With no pad, position 0 is the no-gamepad card and the add card follows it at position
        // 1.
        assertEquals(app.getString(R.string.text_error_no_gamepad), text(card(activity, 0), R.id.text_gamepad_name));
        assertEquals(app.getString(R.string.text_add_gamepad), text(card(activity, 1), R.id.text_gamepad_name));

        // The Bluetooth pad is connected first, so its card comes before the USB pad's.
        connectPad();
        GamepadStandIn usbPad = new GamepadStandIn();
        usbPad.name = "SHAKS USB";
        UsbDevice usb = StandInHookup.plugUsb(usbPad, false);
        // Asks the screen to re-read the gamepads after the pairing and plugging, so the cards
        // read next include both pads.
        home(activity).refreshGamepads();

        View bt = card(activity, 0);
        assertEquals("SHAKS S3i", text(bt, R.id.text_gamepad_name));
        assertEquals(app.getString(R.string.text_detected_mode) + app.getString(R.string.mode_android)
                + "\nFW: 300017 / Brand: SHAKS S3i", text(bt, R.id.text_gamepad_status));
        // The card's tag is the pad's Bluetooth address.
        assertEquals(ADDRESS, bt.getTag());
        // Only the brand suffix of the USB card's status is checked.
        assertTrue(text(card(activity, 1), R.id.text_gamepad_status).endsWith(" / Brand: ACME Built-in"));
        assertEquals(app.getString(R.string.text_add_gamepad), text(card(activity, 2), R.id.text_gamepad_name));

        // A tap asks the system once; a refusal asks no more until the next tap. Once allowed, the pad
        // connects and, the app resumed, its card opens the dashboard.
        ShadowGamepadUsbManager usbManager = Shadow.extract(GamepadAdminList.INSTANCE.getUsbManager());
        // requestedDevice holds the device last passed to the shadow's permission request; null
        // before the tap shows the screen has not asked on its own.
        assertNull(usbManager.requestedDevice);
        card(activity, 1).performClick();
        assertEquals(usb, usbManager.requestedDevice);
        // Cleared before the refusal, so the later assertNull tells whether the resume asked a
        // second time.
        usbManager.requestedDevice = null;
        // answer is the PendingIntent the app handed to the request; sending it with
        // EXTRA_PERMISSION_GRANTED false delivers a refusal.
        usbManager.answer.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // Pause and resume is where the screen could ask again; after a refusal it must not until
        // the next tap.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(usbManager.requestedDevice);
        assertFalse(GamepadAdminList.INSTANCE.getGamepad(usb.getDeviceName()).isConnected());
        card(activity, 1).performClick();
        assertEquals(usb, usbManager.requestedDevice);
        // Robolectric's ShadowUsbManager takes this boolean as the device's permission, so the pad
        // counts as allowed before the grant broadcast arrives.
        usbManager.addOrUpdateUsbDevice(usb, true);
        usbManager.answer.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        controller.pause().resume();
        // Taken before the tap because home(activity) casts the primary fragment, which stops
        // being HomeFragment once the dashboard opens.
        NavController nav = NavHostFragment.findNavController(home(activity));
        card(activity, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_dashboard, nav.getCurrentDestination().getId());
    }

    /** Binding the pad of an unfinished update cancels it on the pad and drops the update prefs. */
    @Test
    public void dropsAStaleFirmwareUpdate() throws Exception {
        grantBluetooth();
        // Seeds the file the app reads with a pending update aimed at ADDRESS; commit writes
        // synchronously, so the values exist when MainActivity starts.
        SharedPreferences prefs = app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FWUpdate", true).putString("targetAddress", ADDRESS)
                .putString("fwFilePath", "/x/fw.dat").putString("fwFileLocal", "raw").commit();
        pad.batteryMv = 50; // a low battery defers the card's bind to GamepadBindSuspend
        connectPad();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> pad.received.stream().anyMatch(b -> b[0] == (byte) 0x90));
        // contains is tested rather than the values, so each of the four update keys must be
        // removed, not merely emptied.
        assertFalse(prefs.contains("FWUpdate") || prefs.contains("targetAddress")
                || prefs.contains("fwFilePath") || prefs.contains("fwFileLocal"));
        assertEquals(app.getString(R.string.text_error_cancelled_update), text(card(activity, 0), R.id.text_gamepad_status));
    }

    /** "other controller" opens the hub, "add" the add-gamepad screen; a pad whose input fits its mode opens the dashboard, one that does not is offered a disconnect. */
    @Test
    public void tapsTheCards() throws Exception {
        grantBluetooth();
        GamepadStandIn other = new GamepadStandIn();
        other.name = "Other Pad";
        // Paired but never connected, this pad gives the home screen the card that opens the hub.
        StandInHookup.pairBluetooth(other, "11:22:33:44:55:66", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = NavHostFragment.findNavController(home(activity));
        card(activity, 0).performClick();
        assertEquals(R.id.navigation_hub, nav.getCurrentDestination().getId());
        // Each popBackStack returns to home, so the next tap starts from the same screen.
        nav.popBackStack();
        card(activity, 1).performClick();
        assertEquals(R.id.addGamepadFragment, nav.getCurrentDestination().getId());
        nav.popBackStack();

        pad.firmwareVersion = 300020; // up to date: the dashboard opens on its menu
        Gamepad g = connectPad();
        home(activity).refreshGamepads();
        card(activity, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_dashboard, nav.getCurrentDestination().getId());
        assertEquals(ADDRESS, nav.getCurrentBackStackEntry().getArguments().getString("intent_address"));
        nav.popBackStack();
        // Status is written straight into the Gamepad, so the next tap meets a mode that disagrees
        // with the input Android reports and shows the mismatch dialog instead of navigating.
        g.status = 5; // touch mode, but Android sees a gamepad
        card(activity, 0).performClick();
        assertEquals(app.getString(R.string.text_error_mismatched_gamepad_hid),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Long-press, unpair: the pad leaves the list and the reconnect hint follows. */
    @Test
    public void unpairsAPad() throws Exception {
        grantBluetooth();
        connectPad();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        card(activity, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // getGamepad returns null once the address has left the admin list.
        assertNull(GamepadAdminList.INSTANCE.getGamepad(ADDRESS));
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_unpair_bluetooth_without_pairing_button),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
    }

    /** Without BLUETOOTH_CONNECT the screen asks for it, and Allow requests it. */
    @Test
    public void asksForTheBluetoothPermission() {
        // No grantBluetooth here, so MainActivity starts without BLUETOOTH_CONNECT and the latest
        // dialog is the explanation.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_permission_bluetooth_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** The firmware information of the pad's model (hex "1304" for channel 0x13) is fetched into fw_result_<id>.txt, through Perf; a model without an address fails cleanly. */
    @Test
    public void writesTheFirmwareInfoFile() throws Exception {
        grantBluetooth();
        // This channel selects brand key "1304", which is pointed at the local server below.
        pad.channel = 0x13;
        Gamepad g = connectPad();
        // httpsServer replaces the JVM-wide default factory, so the previous one is saved here and
        // restored in finally, keeping later tests from trusting the temporary key.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer server = httpsServer("{\"url\":\"https://localhost/fw.dat\",\"versionCode\":300020}");
        // The server was bound to port 0, so the real port is read back from it.
        String address = "https://localhost:" + server.getAddress().getPort() + "/fw_s3i";
        // getJSONObject returns the stored object itself, so this put also changes the fwAddress
        // of "0304", and both keys share one entry.
        GamepadBrands.brandJson.put("1304", GamepadBrands.brandJson.getJSONObject("0304").put("fwAddress", address));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // getFirmwareCheckJob exposes the coroutine the screen started for the pad; waiting on
            // isCompleted keeps the file assertions from racing the download.
            Job check = home(activity).getFirmwareCheckJob();
            await(check::isCompleted);
            // The path is stored under "b" + brand key + "_filetext"; the "" default makes the
            // endsWith check fail when nothing was stored.
            String path = app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE).getString("b1304_filetext", "");
            assertTrue(path.endsWith("/fw_result_1304.txt"));
            assertEquals("{\"url\":\"https://localhost/fw.dat\",\"versionCode\":300020}",
                    new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            // FirebasePerfUrlConnection.connections holds the connections opened through it; one
            // with this exact URL shows the download went through Perf.
            assertTrue(FirebasePerfUrlConnection.connections.stream().anyMatch(c -> ((URLConnection) c).getURL().toString().equals(address)));

            g.channel = 0x0B; // "0b04": not in the table, so no address
            // A fresh refresh starts a new check job for the changed brand key.
            home(activity).refreshGamepads();
            Job failing = home(activity).getFirmwareCheckJob();
            await(failing::isCompleted);
            // A missing address must end the job normally rather than by cancellation, and the
            // failure is the last tracked event.
            assertFalse(failing.isCancelled());
            assertEquals("Cannot Download Firmware", ChannelIO.trackedEvents.get(ChannelIO.trackedEvents.size() - 1).name);
        } finally {
            // Runs even when an assertion fails; stop(0) closes the server without waiting for
            // exchanges.
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            server.stop(0);
        }
    }

    /** MainActivity with Remote Config's latest version and news; returns the notice line. */
    private TextView startWithNotice(String versionCode, String update, String message) {
        grantBluetooth();
        // Only create runs first, so these Remote Config defaults are set after onCreate and
        // before the remaining lifecycle steps that show the notice.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Map<String, Object> rc = new HashMap<>();
        rc.put("latest_version_code", versionCode);
        rc.put("latest_update", update);
        rc.put("latest_update_message", message);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(rc);
        // Completes the same steps setup() would have run.
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.text_update_notice);
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** This version's news shows once (OK stores it as read), then again from its notice line. */
    @Test
    public void showsTheNews() {
        // Version code "77" brings no new-version announcement here, so the news text is the
        // dialog shown; announcesANewVersion uses "78".
        TextView notice = startWithNotice("77", "2.5.77 news", "New key mapping slots.");
        assertEquals("New key mapping slots.", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE);
        // OK stores the news title and sets updateAppNews, which marks this news as read.
        assertEquals("2.5.77 news", prefs.getString("updateNews", ""));
        assertTrue(prefs.getBoolean("updateAppNews", false));

        // Forgets earlier dialogs, so latestMessage reads only the one the notice tap opens.
        ShadowDialog.reset();
        assertEquals("2.5.77 news", notice.getText().toString());
        notice.performClick();
        assertEquals("New key mapping slots.", latestMessage());
    }

    /** A newer version is announced; from the notice line, OK stops the notice and opens the store page. */
    @Test
    public void announcesANewVersion() {
        // Empty news strings leave the new-version announcement as the only dialog.
        TextView notice = startWithNotice("78", "", "");
        assertEquals(app.getString(R.string.notice_new_version_desc), latestMessage());
        assertEquals(app.getString(R.string.notice_new_version), notice.getText().toString());
        notice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A default of true means only a stored false passes.
        assertFalse(app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE).getBoolean("updateAppNews", true));
        assertEquals("https://play.google.com/store/apps/details?id=com.tellaren.shaksapp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A local HTTPS server for localhost (a self-signed key made with keytool), trusted by the app's connections. */
    private static HttpsServer httpsServer(String body) throws Exception {
        // createTempFile only reserves a unique name; the file is deleted so keytool creates the
        // keystore itself rather than finding an empty file there.
        File store = File.createTempFile("home", ".p12");
        store.delete();
        // Generates an RSA key with a self-signed certificate for localhost, in CN and SAN, valid
        // 2 days, in a PKCS12 store whose passwords match those used to load it below.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "fw", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        // Reading the merged output to its end keeps keytool from blocking on a full pipe; exit
        // code 0 shows the store was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so clients using this context accept the
        // self-signed certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the OS pick a free port; backlog 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path answers 200 with the same body; the length given to sendResponseHeaders
        // equals the bytes then written.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Making this context the default for HttpsURLConnection lets connections that use the
        // default factory reach the server; the caller restores the previous factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return server;
    }
}
