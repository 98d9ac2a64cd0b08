package com.tellaren.shaksapp.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 9.1: the screen's own actions, against the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class ButtonOptionScreenActionsTest {
    private final GamepadStandIn pad = new GamepadStandIn();
    private Gamepad gamepad;
    private ButtonOptionActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        StandInHookup.initAdminList();
        pad.config = new byte[]{0, 0, 0, 0, 0};
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void open() throws InterruptedException {
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        gamepad = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(gamepad.description);
        activity = Robolectric.buildActivity(ButtonOptionActivity.class).setup().get();
        StandInHookup.attachBluetooth(gamepad, pad);
        await(() -> activity.config.length == 5);
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void reconnectsFromTheDisconnectSnackbar() throws Exception {
        open();
        gamepad.disconnect();
        await(() -> activity.snackBarDisconnect.isShown());
        activity.snackBarDisconnect.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        StandInHookup.attachBluetooth(gamepad, pad);
        await(() -> gamepad.isReady() && gamepad.listener == activity);
    }

    @Test
    public void switchingPadRestartsTheScreenOnTheChosenPad() throws Exception {
        open();
        pad.name = "Second pad";
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:02", false);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        activity.findViewById(R.id.card_controller).performClick();
        AlertDialog chooser = dialog();
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("00:1B:29:00:00:02", GamepadAdminList.INSTANCE.getDefaultAddress());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonOptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mappingModeExplainsInsteadOfOpeningTheSheet() throws Exception {
        pad.mode = 5;
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        gamepad = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(gamepad.description);
        gamepad.connect();
        StandInHookup.attachBluetooth(gamepad, pad);
        await(() -> gamepad.status == 5);
        activity = Robolectric.buildActivity(ButtonOptionActivity.class).setup().get();
        activity.findViewById(R.id.card_option_button).performClick();
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.text_not_support_in_mapping_mode_desc), message.getText().toString());
    }
}
