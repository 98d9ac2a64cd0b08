package com.tellaren.shaksapp.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.GamepadAdminList;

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
    public void setUp() {
        StandInHookup.initAdminList();
        StandInHookup.pairBluetooth(new GamepadStandIn(), "00:1B:29:00:00:01", true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DashboardFragment()).commitNow();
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
}
