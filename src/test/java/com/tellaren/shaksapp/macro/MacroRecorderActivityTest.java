package com.tellaren.shaksapp.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import macrostore.MacroData;
import macrostore.MacroStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The macro recorder started with a macroId, the gamepad stand-in in touch mode as the default pad. */
@RunWith(RobolectricTestRunner.class)
public class MacroRecorderActivityTest {
    private final GamepadStandIn stand = new GamepadStandIn();

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, which gives a
     * condition about five seconds. The closing assert reads the condition again, so a timeout
     * fails with "timed out" instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private MacroRecorderActivity open(String macroId) throws Exception {
        StandInHookup.initAdminList();
        stand.mode = 5;
        StandInHookup.pairBluetooth(stand, "00:1B:29:00:00:01", true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        Gamepad pad = GamepadAdminList.INSTANCE.selectGamepad("00:1B:29:00:00:01");
        pad.connect();
        StandInHookup.attachBluetooth(pad, stand);
        // Waits until the pad's status reads 5 and its battery 3850 before starting the activity,
        // so the screen opens on a pad that is already connected.
        await(() -> pad.status == 5 && pad.getBattery() == 3850);
        return start(macroId);
    }

    private static MacroRecorderActivity start(String macroId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacroRecorderActivity.class).putExtra("macroId", macroId);
        // setup() drives the activity through create, start and resume, so the returned instance
        // already has its views built and its intent extra read.
        return Robolectric.buildActivity(MacroRecorderActivity.class, intent).setup().get();
    }

    private static void key(MacroRecorderActivity activity, int keyCode, int action) {
        // Moves the Robolectric clock 10 ms before each event, so consecutive key events carry
        // distinct, increasing uptimes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0));
    }

    @Test
    public void recordsKeysAndPadReportsAndSavesTheMacro() throws Exception {
        MacroRecorderActivity activity = open("m1");
        // Record mode on the pad: CMD_TOUCH_RECOGNIZE with 1.
        await(() -> stand.received.stream().anyMatch(b -> Arrays.equals(b, new byte[]{(byte) 0xA8, 1})));
        View record = activity.findViewById(R.id.cardRecordMacro);
        assertEquals("Record", activity.textRecordButton.getText().toString());
        record.performClick();

        key(activity, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.gButtonA.getVisibility());
        key(activity, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_DOWN);
        key(activity, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        key(activity, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_UP);
        // One more 10 ms step, so the pad report is stamped after the last key release.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // A key report (EVT_KEY_PRESSED, 7 key bytes) and a key code (its short form, bytes 3-4)
        stand.pressKeys(new byte[]{0x01, 0x02, 0x03, 0, 0, 0, 0});
        // Waits for the recorder's event list to hold five entries before the battery report is
        // sent.
        await(() -> activity.getMacroData().getEvents().size() == 5);
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        stand.batteryMv = 0x0100;
        // A battery report sent while recording is expected to arrive as the sixth event.
        stand.reportBatteryEvent();
        await(() -> activity.getMacroData().getEvents().size() == 6);
        // A second click on the record card ends recording, which the label change to "Recorded"
        // confirms.
        record.performClick();
        assertEquals("Recorded", activity.textRecordButton.getText().toString());
        activity.findViewById(R.id.cardButtonSave).performClick();

        MacroData saved = MacroStore.INSTANCE.load("m1");
        // Compares the stored event values in insertion order with the expected list, so both the
        // content and the order of the recording are checked.
        assertEquals(List.of(0x01, 0x11, 0x10, 0, 0xC402, 0x0400, 0), new ArrayList<>(saved.getEvents().values()));
        assertEquals("macro_m1", saved.getName());
        // The description must begin with the labels of the two pressed keys, A and LB, followed
        // by a "recorded" line. The description itself is the failure message.
        assertTrue(saved.getDesc(), saved.getDesc().startsWith("A LB \nrecorded "));
        // Saving also closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** A saved macro opens as recorded (no recording, Remove shown) and Remove drops it from the store. */
    @Test
    public void aSavedMacroOpensRecordedAndRemoveDropsIt() throws Exception {
        MacroData data = new MacroData("jump", "A");
        data.addEvent(1, 1);
        MacroStore.INSTANCE.save("saved", data);
        // Initialises the admin list without pairing any pad, so this screen opens with no
        // gamepad.
        StandInHookup.initAdminList();
        MacroRecorderActivity activity = start("saved");
        assertEquals("jump", activity.editMacroName.getText().toString());
        assertEquals("Recorded", activity.textRecordButton.getText().toString());
        activity.cardRecordMacro.performClick();
        // For a macro that opens as recorded, clicking the record card does not start recording.
        assertEquals(false, activity.recording);
        activity.cardButtonRemove.performClick();
        assertTrue(MacroStore.INSTANCE.load("saved").getEvents().isEmpty());
    }
}
