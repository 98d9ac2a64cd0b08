package com.tellaren.shaksapp.gamepad;

import static com.tellaren.shaksapp.gamepad.GamepadOptionActivityTest.await;
import static com.tellaren.shaksapp.gamepad.GamepadOptionActivityTest.dialog;
import static com.tellaren.shaksapp.gamepad.GamepadOptionActivityTest.received;
import static com.tellaren.shaksapp.gamepad.GamepadOptionActivityTest.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowRealSleepSystemClock;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Calibration, opened as the options screen does, against the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleepSystemClock.class)
public class SettingStickActivityTest {
    private final GamepadStandIn pad = new GamepadStandIn();
    private SettingStickActivity activity;
    private Gamepad gamepad;

    @Before
    public void setUp() throws Exception {
        StandInHookup.initAdminList();
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        gamepad = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        gamepad.connect();
        StandInHookup.attachBluetooth(gamepad, pad);
        await(() -> gamepad.status == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingStickActivity.class)
                .putExtra("intent_address", "00:1B:29:00:00:01");
        activity = Robolectric.buildActivity(SettingStickActivity.class, intent).setup().get();
    }

    /** Taps target [index] (0 left stick ... 3 right trigger) and confirms it. */
    private void startTarget(int index) {
        ((ViewGroup) activity.findViewById(R.id.layout_targets)).getChildAt(index).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFull() {
        for (int tick = 0; tick <= 50; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SettingStickActivity.WAIT_TICK_MS));
        }
    }

    /** The link is down (as home leaves the pad) when the target is confirmed: its command brings it up again. */
    @Test
    public void finishingAnAxisSendsFinishAndShowsItsTest() throws Exception {
        gamepad.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        startTarget(3);
        StandInHookup.attachBluetooth(gamepad, pad);
        waitFull();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> received(pad, 0xAB, 6, 1) && received(pad, 0xAB, 6, 2));
        assertEquals(View.VISIBLE, activity.testTriggerGauge.getVisibility());
        assertTrue(activity.textMessage.getText().toString().contains(activity.getString(R.string.text_test_rtrigger)));
    }

    @Test
    public void abortingSendsAbortAndReturnsToStart() throws Exception {
        startTarget(1);
        waitFull();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> received(pad, 0xAB, 2, 3));
        assertEquals(SettingStickActivity.Step.START, activity.stepCounter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_targets).getVisibility());
    }

    @Test
    public void cancellingWhileWaitingSendsAbortTwice() throws Exception {
        startTarget(0);
        assertTrue(activity.isWaiting);
        assertEquals(View.VISIBLE, activity.buttonRetry.getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.buttonRetry.performClick();
        waitFull();
        await(() -> abortsSent() == 2);
        assertFalse(activity.isWaiting);
        assertEquals(SettingStickActivity.Step.START, activity.stepCounter);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** How often the pad received {0xAB, 0, 3}; another query may come between the two. */
    private int abortsSent() {
        String all = new String(stream(pad), java.nio.charset.StandardCharsets.ISO_8859_1);
        return all.split("\u00ab\u0000\u0003", -1).length - 1;
    }

    @Test
    public void withoutItsPadTheScreenCloses() {
        SettingStickActivity other = Robolectric.buildActivity(SettingStickActivity.class).setup().get();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
