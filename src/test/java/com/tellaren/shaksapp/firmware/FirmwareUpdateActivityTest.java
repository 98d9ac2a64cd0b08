/*
 * Drives FirmwareUpdateActivity against a paired Bluetooth gamepad, pad, whose firmware version
 * and battery each test sets. Setup resets the admin list and the static FirmwareState buffer,
 * progress and status so every test starts from empty. connectPad pairs pad at ADDRESS, connects
 * the first listed gamepad and waits until it reports pad's version, its battery and channel 3.
 * start then launches the activity for that address with extras chosen per test. Results are read
 * from the install message, the activity's dialog and status fields, the AppOptions preferences,
 * the commands pad received and the logged analytics events.
 */
package com.tellaren.shaksapp.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import app.dispatch2.FirmwareState;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FirmwareUpdateActivity started as the dashboard and its restart button start it, with the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {
    /**
     * A single address ties together the pairing, the intent_address extra and the relaunch check.
     */
    private static final String ADDRESS = "00:1B:29:00:00:01";
    private final GamepadStandIn pad = new GamepadStandIn();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StandInHookup.initAdminList();
        FirmwareState.buffer = new byte[0];
        FirmwareState.progress = 0;
        FirmwareState.statusCode = 0;
        // Mode 0 is Context.MODE_PRIVATE; the tests seed fwFileLocal and read FWUpdate through
        // this AppOptions file.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppOptions", 0);
    }

    /**
     * Polls up to 150 times. Each round advances the main looper clock by 200 ms and sleeps 20 ms
     * of real time so background threads can progress, which allows about 30 s of looper time and
     * 3 s of wall time before asserting "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The pad is paired before the list is refreshed so it appears at index 0; attachBluetooth
     * comes after connect(). The wait makes sure version and battery have been read before any
     * activity starts.
     */
    private Gamepad connectPad() throws InterruptedException {
        StandInHookup.pairBluetooth(pad, ADDRESS, true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        await(() -> g.getFirmwareVersion() == pad.firmwareVersion && g.getBattery() == pad.batteryMv && g.channel == 3);
        return g;
    }

    private FirmwareUpdateActivity start(Intent extras) {
        // putExtras copies the per-test extras onto the base intent, so a test can add fwStatus,
        // fwFileLocal or fw_file_web beside the address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra("intent_address", ADDRESS).putExtras(extras);
        return Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
    }

    private static String text(FirmwareUpdateActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void webFileLoadsAndAnInstalledVersionFinishes() throws Exception {
        // The pad's version matches the number the saved file starts with; fwVersion is expected
        // to come out as 300020 and the screen to show the completed message.
        pad.firmwareVersion = 300020;
        connectPad();
        // The download fails (no such host), so the file saved by an earlier download is read.
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw_update_saved.dat");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("300020 image".getBytes(StandardCharsets.US_ASCII));
        }
        // The prefs key holds the saved file's path, which is the fallback read once the download
        // fails.
        prefs.edit().putString("b0304_filedata", saved.getPath()).commit();

        FirmwareUpdateActivity a = start(new Intent().putExtra("fw_file_web", "https://example.invalid/fw_s3i"));

        await(() -> a.buttonClose.getVisibility() == View.VISIBLE);
        assertEquals(300020, a.fwVersion);
        assertEquals(a.getString(R.string.firmware_update_completed_repair_desc), text(a, R.id.install_message));
    }

    @Test
    public void lowBatteryIsRefused() throws Exception {
        // A battery of 3850 mV must be refused: the need-power message shows, OK closes the screen
        // and no FWUpdate key is written.
        pad.batteryMv = 3850;
        connectPad();

        FirmwareUpdateActivity a = start(new Intent().putExtra("fwStatus", 4));

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.text_firmware_need_power), text(a, R.id.install_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertFalse(prefs.contains("FWUpdate"));
    }

    @Test
    public void installSendsTheImageAndShowsProgress() throws Exception {
        pad.firmwareVersion = 300005;
        connectPad();
        // fwFileLocal holds a raw resource id, so the image is read from the app's resources, not
        // from a file.
        prefs.edit().putInt("fwFileLocal", R.raw.shaks_s3i_300017).commit();

        FirmwareUpdateActivity a = start(new Intent().putExtra("fwStatus", 5));

        // pad.firmware holds what the pad has received so far; after the pause and resume it must
        // still read exactly 300017, so the install is not restarted.
        await(() -> pad.firmware.size() == 6);
        // the screen goes off and on while the image is on its way: the install is not started again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        assertEquals("300017", pad.firmware.toString());
        // Calling onLog directly with this INFO FIRMWARE line must switch the install message to
        // the two installing texts.
        a.onLog(Log.INFO, "FIRMWARE", "-106, Send: 6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.text_now_installing) + "\n" + a.getString(R.string.text_now_firmware_installing),
                text(a, R.id.install_message));
        // The status the activity was started with, 5, must be stored under FWUpdate.
        assertEquals(5, prefs.getInt("FWUpdate", 0));
    }

    @Test
    public void rebootedPadWithTheNewVersionEndsInSuccess() throws Exception {
        pad.firmwareVersion = 300017;
        connectPad();
        prefs.edit().putInt("fwFileLocal", R.raw.shaks_s3i_300017).commit();

        FirmwareUpdateActivity a = start(new Intent().putExtra("fwStatus", 6));

        // Started at status 6 with the pad already on the image's version, the activity must reach
        // status 7, show the close button and log Success as the last FirmwareResult.
        await(() -> a.status == 7 && a.buttonClose.getVisibility() == View.VISIBLE);
        assertEquals("Success", lastResult(a).getString("InstallResult"));
    }

    /**
     * Keeps the params of the last FirmwareResult event, or returns null when none was logged, in
     * which case the caller's getString throws NullPointerException.
     */
    private static Bundle lastResult(FirmwareUpdateActivity a) {
        Bundle last = null;
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(a).events) {
            if (e.name.equals("FirmwareResult")) last = e.params;
        }
        return last;
    }

    /** The dialog the activity shows now (it keeps one), once it is up. */
    private static AlertDialog awaitDialog(FirmwareUpdateActivity a, AlertDialog previous) throws InterruptedException {
        // The identity check against previous skips the dialog already on screen, so the method
        // returns only a dialog shown after it.
        await(() -> a.dialog != null && a.dialog != previous && a.dialog.isShowing());
        return a.dialog;
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Cancel at the confirm is reported, and the notice's OK clears the update and closes. */
    @Test
    public void cancelAtTheConfirmIsReportedAndClosesTheUpdate() throws Exception {
        pad.firmwareVersion = 300005;
        connectPad();
        FirmwareUpdateActivity a = start(new Intent().putExtra("fwFileLocal", R.raw.shaks_s3i_300017));

        AlertDialog confirm = awaitDialog(a, null);
        // The confirm message is formatted with the image version 300017.
        assertEquals(a.getString(R.string.question_firmware_install, 300017), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog notice = awaitDialog(a, confirm);
        assertEquals(a.getString(R.string.text_cancel_update_message) + a.getString(R.string.text_denied_download_update), message(notice));
        // Cancelling is logged with the failure reason "Denied Download Update".
        assertEquals("Denied Download Update", lastResult(a).getString("FailureReason"));
        // The extra is expected in the preferences, and it stays there after the cancel until the
        // notice's OK removes it.
        assertTrue(prefs.contains("fwFileLocal"));

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertFalse(prefs.contains("fwFileLocal"));
    }

    /** An image older than the pad's is refused; before the install Back leaves. */
    @Test
    public void rollbackIsRefusedAndBackLeavesBeforeTheInstall() throws Exception {
        // The pad's 300020 is newer than the image's 300017, so the rollback notice is shown in
        // place of the confirm.
        pad.firmwareVersion = 300020;
        connectPad();
        FirmwareUpdateActivity a = start(new Intent().putExtra("fwFileLocal", R.raw.shaks_s3i_300017));

        AlertDialog notice = awaitDialog(a, null);
        assertEquals(a.getString(R.string.text_cancel_update_message) + a.getString(R.string.text_error_not_support_rollback), message(notice));
        // Back is allowed here because no install has started; compare
        // backIsRefusedWhileInstallingAndRestartRelaunches.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Stop asks first, then sends 0x8E and 0x90 to the pad and clears the update. */
    @Test
    public void stopSendsTheStopCommandsAndClearsTheUpdate() throws Exception {
        pad.firmwareVersion = 300005;
        connectPad();
        FirmwareUpdateActivity a = start(new Intent().putExtra("fwFileLocal", R.raw.shaks_s3i_300017));
        AlertDialog confirm = awaitDialog(a, null);

        a.findViewById(R.id.button_close_force).performClick();
        // Stop asks first; the confirm dialog is passed so the wait returns only the new stop
        // question.
        AlertDialog stop = awaitDialog(a, confirm);
        assertEquals(a.getString(R.string.question_cancel_update_all), message(stop));
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("fwFileLocal"));
        // Each command must reach pad as a one-byte packet; the final dialog then shows the same
        // cancel notice as a cancel at the confirm.
        await(() -> padReceived(0x8E) && padReceived(0x90));
        assertEquals(a.getString(R.string.text_cancel_update_message) + a.getString(R.string.text_denied_download_update), message(a.dialog));
    }

    private boolean padReceived(int command) {
        synchronized (pad) {
            // received is read under pad's lock; only packets of length one match, compared with
            // the low 8 bits of command because of the byte cast.
            return pad.received.stream().anyMatch(b -> b.length == 1 && b[0] == (byte) command);
        }
    }

    @Test
    public void backIsRefusedWhileInstallingAndRestartRelaunches() throws Exception {
        // No version is set, so pad keeps its default; fwStatus 5 must leave the activity at
        // status 5.
        connectPad();
        prefs.edit().putInt("fwFileLocal", R.raw.shaks_s3i_300017).commit();
        FirmwareUpdateActivity a = start(new Intent().putExtra("fwStatus", 5));
        await(() -> a.status == 5);

        // During the install, Back must not finish the activity and must show the no-cancel toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.no_working_cancel_in_firmware), ShadowToast.getTextOfLatestToast());

        // Restart finishes this instance and starts a new one carrying the same fwStatus and
        // address.
        a.findViewById(R.id.button_restart_action).performClick();
        assertTrue(a.isFinishing());
        Intent relaunch = shadowOf(a).getNextStartedActivity();
        assertEquals(5, relaunch.getIntExtra("fwStatus", 0));
        assertEquals(ADDRESS, relaunch.getStringExtra("intent_address"));
    }
}
