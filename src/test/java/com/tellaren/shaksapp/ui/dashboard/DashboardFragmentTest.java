package com.tellaren.shaksapp.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import gamepad2.GamepadBrands;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Area 4: the dashboard, from the home card, with the gamepad stand-in; and one firmware update from its card (area 5). */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Built by setUp after the pad is linked and BLUETOOTH_CONNECT is granted.
     */
    private MainActivity activity;
    private final GamepadStandIn pad = new GamepadStandIn();
    private Gamepad g;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        // Runs before the pairing so the admin list is set up when refreshAndGetGamepads reads it.
        StandInHookup.initAdminList();
        pad.firmwareVersion = 300004; // below fwCalibration: not "current" whichever brand table GamepadBrands loaded
        // Kept so the end-to-end test can name this device in its broadcast.
        device = StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        // Takes the first entry of the refreshed list, which the test uses as the pad just paired.
        g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        // Waits at most 250 × 20 ms, about 5 s, for channel 3. It does not fail on timeout, so a
        // slow link shows up later as a failed assertion.
        for (int i = 0; i < 250 && g.channel != 3; i++) Thread.sleep(20);
        // Granted before the activity is built, so the dashboard's permission checks pass from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the home screen's card opens it (TaskRunnable kind 7): the pad's address as argument.
        Bundle args = new Bundle();
        // The same address as the pairing. The firmware intent must carry it back, as checked in
        // the firmware test.
        args.putString("intent_address", "00:1B:29:00:00:01");
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // Navigates directly instead of clicking, because the destination needs this argument.
        host.getNavController().navigate(R.id.navigation_dashboard, args);
        // Drains the main looper so the navigation commits and the dashboard's views exist before
        // any findViewById.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a card and returns the short class name of the activity it starts, for example
     * ".AppSettingActivity".
     */
    private String clickAndGetStarted(int card) {
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the intent from the shadow's queue. If the click started nothing, this is null and
        // the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent().getShortClassName();
    }

    /** With a pad and the Bluetooth permission each button opens its screen. */
    @Test
    public void buttonsWithAPadOpenTheirScreens() {
        assertEquals(".test.TestGamepadActivity", clickAndGetStarted(R.id.card_test_gamepad));
        assertEquals(".gamepad.ButtonOptionActivity", clickAndGetStarted(R.id.card_button_option));
        assertEquals(".gamepad.GamepadOptionActivity", clickAndGetStarted(R.id.card_gamepad_option));
        assertEquals(".AppSettingActivity", clickAndGetStarted(R.id.card_app_setting));
        // Checked after all four clicks: MainActivity is finishing once they have run.
        assertTrue(activity.isFinishing());
    }

    /**
     * Polls up to 300 rounds. Each round moves the main looper 100 ms of fake time and sleeps 20
     * ms of real time, so posted work and background threads both advance. A condition true at the
     * first check returns without idling.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Reached only after all 300 rounds fail, about 6 s of real time and 30 s of looper time.
        throw new AssertionError("timed out");
    }

    /** The server's answer (cached as fw_result_<brand>.txt) picks the web file or the bundled one. */
    private Intent checkFirmware(String answer) throws Exception {
        serverAnswers(answer);
        activity.findViewById(R.id.card_firmware).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it popped. Calling
        // getNextStartedActivity a second time would return the next intent, not this one.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void serverAnswers(String answer) throws Exception {
        // Named with "0304", the same brand key the firmware test changes in
        // GamepadBrands.brandJson.
        File result = new File(activity.getCacheDir(), "fw_result_0304.txt");
        if (answer == null) {
            // With no file, the check has no answer and falls back to the bundled image, as the
            // null cases show.
            result.delete();
        } else {
            try (FileOutputStream out = new FileOutputStream(result)) {
                // Overwrites any earlier answer, so checkFirmware can be called several times in
                // one test.
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void firmwareCheckPicksNewerWebFileElseBundledOne() throws Exception {
        // The server's 300020 is above the pad's 300004 from setUp, so the web file is chosen.
        Intent newer = checkFirmware("{\"url\":\"https://example.invalid/fw.dat\",\"versionCode\":\"300020\"}");
        assertEquals(FirmwareUpdateActivity.class.getName(), newer.getComponent().getClassName());
        assertEquals("https://example.invalid/fw.dat", newer.getStringExtra("fw_file_web"));
        assertEquals("00:1B:29:00:00:01", newer.getStringExtra("intent_address"));

        // Past fwCalibration, yet older than the bundled 300017: the bundled image is offered.
        GamepadBrands.brandJson.put("0304", new JSONObject().put("fwCalibration", 300005));
        g.firmwareVersion = 300010;
        // The server offers 300010, the same version as installed, so the web file is not chosen.
        Intent older = checkFirmware("{\"url\":\"https://example.invalid/fw.dat\",\"versionCode\":\"300010\"}");
        assertEquals(R.raw.shaks_s3i_300017, older.getIntExtra("fwFileLocal", 0));

        // Deletes the cached answer, and the bundled image is picked again.
        Intent none = checkFirmware(null);
        assertEquals(R.raw.shaks_s3i_300017, none.getIntExtra("fwFileLocal", 0));
    }

    /** A long press checks again; on the installed version the dialog offers a reinstall. */
    @Test
    public void longPressOnTheInstalledVersionOffersAReinstall() throws Exception {
        // Equal to the server's versionCode below, so the check reports the installed version.
        g.firmwareVersion = 300020;
        serverAnswers("{\"url\":\"https://example.invalid/fw.dat\",\"versionCode\":\"300020\"}");
        activity.findViewById(R.id.card_firmware).performLongClick();
        // The long press runs the check again, and its answer appears as a dialog rather than a
        // started activity.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog installed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_already_installde_fw), shadowOf(installed).getTitle().toString());
        assertEquals(activity.getString(R.string.menu_contact), installed.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The negative button is the one that starts the reinstall, with the web file and the
        // reinstall flag.
        installed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reinstall = shadowOf(activity).getNextStartedActivity();
        assertTrue(reinstall.getBooleanExtra("fw_reinstall", false));
        assertEquals("https://example.invalid/fw.dat", reinstall.getStringExtra("fw_file_web"));
    }

    /**
     * Clicks a card and checks that the newest alert has the error title, then returns its
     * message.
     */
    private String errorAfterClick(int card) {
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the latest dialog of the test. If the click showed none, an older dialog
        // would be read and the message assertion fails.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_title_error), shadowOf(error).getTitle().toString());
        return shadowOf(error).getMessage().toString();
    }

    /** Without the Bluetooth permission, then without a pad, the firmware card shows an error. */
    @Test
    public void firmwareCardErrors() {
        // Denied after setUp granted it, so the card's permission check fails first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(activity.getString(R.string.text_error_bluetooth_permission), errorAfterClick(R.id.card_firmware));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Runs initAdminList again and then empties the adapter's bonded devices, so no paired pad
        // is found.
        StandInHookup.initAdminList();
        shadowOf(GamepadAdminList.INSTANCE.getBluetoothAdapter()).setBondedDevices(new HashSet<>());
        assertEquals(activity.getString(R.string.text_error_no_gamepad), errorAfterClick(R.id.card_firmware));
    }

    /** Serves the app's next Bluetooth link with the pad as soon as the app opens it (its retries are quick). */
    private void serveNextLink(GamepadStandIn rebooted) {
        Thread link = new Thread(() -> {
            while (g.getConnectThread() == null) LockSupport.parkNanos(1_000_000);
            StandInHookup.attachBluetooth(g, rebooted);
        });
        // A daemon thread, so a link that is never opened cannot keep the JVM alive after the
        // test.
        link.setDaemon(true);
        link.start();
    }

    /** End to end: the firmware card's update runs on the stand-in to the completed screen. */
    @Test
    public void firmwareUpdateRunsFromTheCardToCompleted() throws Exception {
        pad.batteryMv = 5200; // on the charger: the install needs more than 5000
        // With no cached answer the intent names the bundled image. It is then built into the
        // update activity.
        FirmwareUpdateActivity fw = Robolectric.buildActivity(FirmwareUpdateActivity.class, checkFirmware(null)).setup().get();
        await(() -> fw.dialog != null && fw.dialog.isShowing());
        // Confirms the install in the dialog the update activity shows.
        fw.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> pad.firmware.size() == 6);

        // The pad reports the image verified (0x95), reboots and comes back with it.
        pad.sendBluetooth(0x95, new byte[0]);
        // Status 6 together with no connect thread means the app has dropped the old link and
        // waits for the pad.
        await(() -> fw.status == 6 && g.getConnectThread() == null);
        GamepadStandIn rebooted = new GamepadStandIn();
        // Started before the broadcast, so the thread is already watching when the app opens the
        // new link.
        serveNextLink(rebooted);
        fw.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));

        // Status 7 and a visible close button mark the completed screen.
        await(() -> fw.status == 7 && fw.buttonClose.getVisibility() == View.VISIBLE);
        assertEquals(fw.getString(R.string.firmware_update_completed_repair_desc), ((TextView) fw.findViewById(R.id.install_message)).getText().toString());
        fw.buttonClose.performClick();
        await(() -> rebooted.hostRemoved);
    }
}
