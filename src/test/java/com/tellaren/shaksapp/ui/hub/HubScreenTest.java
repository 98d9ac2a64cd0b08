package com.tellaren.shaksapp.ui.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.opencsv.CSVWriter;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class HubScreenTest {
    static final String DATA = "a564803ec8c044c840382c813e000000000000000000000000000000000000000000000000000000000000c8800c5802320f0800000000";
    SharedPreferences prefs;

    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("timed out", c.getAsBoolean());
    }

    @Before
    public void games() throws Exception {
        StandInHookup.initAdminList();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        File icon = new File(app.getFilesDir(), "one.png");
        icon.createNewFile();
        try (CSVWriter w = new CSVWriter(new FileWriter(new File(app.getFilesDir(), "hub_game_data.csv")))) {
            w.writeNext(new String[]{"m1", "Game One", "pkg.one", icon.getPath(), DATA, "Game One : A"});
            w.writeNext(new String[]{"jm2", "Game Two", "pkg.two", "/missing.png", DATA, "Game Two : A"});
        }
        prefs = app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE);
        prefs.edit().putString("latest_games_id", "jm2,m1").commit();
    }

    private navigation_hub openHub() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        host.getNavController().navigate(R.id.navigation_hub);
        ShadowLooper.idleMainLooper();
        return (navigation_hub) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void opensWithRecentsAndNoGamepad() {
        navigation_hub hub = openHub();
        assertEquals(java.util.Arrays.asList("m1", "", "", "", "", ""), hub.latestGameIds);
        assertEquals(View.VISIBLE, hub.layoutLatestApp.getVisibility());
        assertEquals(2, hub.recyclerViewGameList.getAdapter().getItemCount());
        assertEquals(hub.getString(R.string.text_error_no_gamepad), hub.textGamepad.getText().toString());
        assertEquals(View.VISIBLE, hub.cardAddGamepad.getVisibility());
    }

    @Test
    public void launchGatesStopWithoutPadAndAskForTheMonitor() throws Exception {
        navigation_hub hub = openHub();
        hub.setLaunchApp("m1", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.text_error_gamepad_turn_off), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void monitorChoiceJustThePhone() {
        navigation_hub hub = openHub();
        hub.root.findViewById(R.id.button_setting_monitor).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(hub.lastDisplayId, prefs.getInt("internalMonitor", -9));
        assertTrue(prefs.getBoolean("needLetterbox", false));
        assertEquals(hub.getString(R.string.mode_smartphone), ((TextView) hub.root.findViewById(R.id.text_setting_monitor)).getText().toString());
    }

    @Test
    public void helpAndClearRecents() {
        navigation_hub hub = openHub();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Collections.singletonMap("manual_mapping_services", "https://example.invalid/manual"));
        hub.root.findViewById(R.id.button_info_touch_mode).performClick();
        assertEquals("https://example.invalid/manual", shadowOf(hub.requireActivity()).getNextStartedActivity().getDataString());
        hub.root.findViewById(R.id.button_arrow_latest).performClick();
        assertEquals(View.GONE, hub.layoutLatestApp.getVisibility());
        assertTrue(!prefs.contains("latest_games_id"));
    }
}
