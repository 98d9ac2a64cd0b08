package com.tellaren.shaksapp.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4.1: the dashboard's buttons with a pad and the Bluetooth permission open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInHookup.initAdminList();
        GamepadStandIn pad = new GamepadStandIn();
        pad.firmwareVersion = 300004; // below fwCalibration: not "current" whichever brand table GamepadBrands loaded
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        for (int i = 0; i < 250 && g.channel != 3; i++) Thread.sleep(20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the home screen's card opens it (TaskRunnable kind 7): the pad's address as argument.
        Bundle args = new Bundle();
        args.putString("intent_address", "00:1B:29:00:00:01");
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        host.getNavController().navigate(R.id.navigation_dashboard, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickAndGetStarted(int card) {
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent().getShortClassName();
    }

    @Test
    public void buttonsWithAPadOpenTheirScreens() {
        assertEquals(".gamepad.ButtonOptionActivity", clickAndGetStarted(R.id.card_button_option));
        assertEquals(".gamepad.GamepadOptionActivity", clickAndGetStarted(R.id.card_gamepad_option));
        assertEquals(".AppSettingActivity", clickAndGetStarted(R.id.card_app_setting));
        assertTrue(activity.isFinishing());
    }

    /** Job 4.2: the server's answer (cached as fw_result_<brand>.txt) picks the web file or the bundled one. */
    private Intent checkFirmware(String answer) throws Exception {
        File result = new File(activity.getCacheDir(), "fw_result_0304.txt");
        if (answer == null) {
            result.delete();
        } else {
            try (FileOutputStream out = new FileOutputStream(result)) {
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            }
        }
        activity.findViewById(R.id.card_firmware).performClick();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(20);
        }
        throw new AssertionError("no firmware screen started");
    }

    @Test
    public void firmwareCheckPicksNewerWebFileElseBundledOne() throws Exception {
        Intent newer = checkFirmware("{\"url\":\"https://example.invalid/fw.dat\",\"versionCode\":\"300020\"}");
        assertEquals(FirmwareUpdateActivity.class.getName(), newer.getComponent().getClassName());
        assertEquals("https://example.invalid/fw.dat", newer.getStringExtra("fw_file_web"));
        assertEquals("00:1B:29:00:00:01", newer.getStringExtra("intent_address"));

        Intent older = checkFirmware("{\"url\":\"https://example.invalid/fw.dat\",\"versionCode\":\"300010\"}");
        assertEquals(R.raw.shaks_s3i_300017, older.getIntExtra("fwFileLocal", 0));

        Intent none = checkFirmware(null);
        assertEquals(R.raw.shaks_s3i_300017, none.getIntExtra("fwFileLocal", 0));
    }
}
