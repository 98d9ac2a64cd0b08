/*
 * Drives the gamepad options screen under Robolectric against a simulated pad. Tests check the
 * bytes it sends for queries, renaming, factory reset, deletion, reconnecting and sleep time, and
 * which options the firmware version enables. openOverBluetooth makes a paired pad the default and
 * builds the activity, then attaches the link and waits for status 1 on channel 3. The static
 * helpers await, stream, received and dialog are shared with SettingStickActivityTest; received
 * searches every packet joined into one stream, so a match may span packet boundaries.
 */
package com.tellaren.shaksapp.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The options screen, opened as the dashboard does, against the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class GamepadOptionActivityTest {
    private final GamepadStandIn pad = new GamepadStandIn();
    private Gamepad gamepad;
    private GamepadOptionActivity activity;

    @Before
    public void setUp() {
        StandInHookup.initAdminList();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Every byte the pad received, in order. */
    static byte[] stream(GamepadStandIn pad) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Holding the pad's lock keeps received from changing while its packets are copied in
        // order.
        synchronized (pad) {
            pad.received.forEach(p -> out.write(p, 0, p.length));
        }
        return out.toByteArray();
    }

    static boolean received(GamepadStandIn pad, int... values) {
        byte[] bytes = new byte[values.length];
        // Ints let codes above 0x7F be written plainly; the cast keeps the low byte.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return received(pad, bytes);
    }

    static boolean received(GamepadStandIn pad, byte[] bytes) {
        byte[] all = stream(pad);
        outer:
        for (int i = 0; i + bytes.length <= all.length; i++) {
            for (int j = 0; j < bytes.length; j++) {
                // On a mismatch the labelled continue moves on to the next start offset.
                if (all[i + j] != bytes[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A paired Bluetooth pad as the default, and the options screen on it. */
    private void openOverBluetooth() throws InterruptedException {
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        gamepad = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(gamepad.description); // as the dashboard does
        activity = Robolectric.buildActivity(GamepadOptionActivity.class).setup().get();
        StandInHookup.attachBluetooth(gamepad, pad);
        // Waits for the gamepad to report status 1 on channel 3 before the test acts.
        await(() -> gamepad.status == 1 && gamepad.channel == 3);
    }

    @Test
    public void optionsFollowThePadsConfig() throws Exception {
        pad.firmwareVersion = 300007; // calibration (fwCalibration 300005) yes, multi-mapping (300009) and rename (300030) no
        openOverBluetooth();
        await(() -> activity.findViewById(R.id.button_calibration).isEnabled());
        // 0xA2 is the query the screen sends after connecting; reconnectQueriesThePadAgain counts
        // the same command.
        assertTrue(received(pad, 0xA2));
        assertFalse(activity.findViewById(R.id.text_multi_mapping).isEnabled());
        assertFalse(activity.changeName.isEnabled());
        assertEquals(gamepad.listener, activity);
    }

    @Test
    public void changingThePadRestartsTheScreen() throws Exception {
        openOverBluetooth();
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:02", false);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        activity.findViewById(R.id.button_change_gamepad).performClick();
        // The clicked item is the second pad's index in getAddressList, which the test takes as
        // the chooser's order.
        int second = GamepadAdminList.INSTANCE.getAddressList().indexOf("00:1B:29:00:00:02");
        dialog().getListView().performItemClick(null, second, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:1B:29:00:00:02", GamepadAdminList.INSTANCE.getDefaultAddress());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamepadOptionActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Picks rename choice [which] (the last one types [typed]) and confirms the write if asked. */
    private void rename(int which, String typed, boolean asked) {
        activity.findViewById(R.id.layout_change_name).performClick();
        // A typed name goes through a text dialog whose positive button submits it.
        dialog().getListView().performItemClick(null, which, which);
        if (typed != null) {
            EditText input = dialog().findViewById(R.id.editText);
            input.setText(typed);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (asked) {
            // The positive button confirms the write; the negative button then answers the next
            // dialog.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // keep the pad paired
        }
    }

    private boolean nameSent(String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // Frame is 0xA0, the UTF-8 byte length, then the bytes, so "My Pad" gives A0 06 followed
        // by its six bytes.
        byte[] frame = new byte[bytes.length + 2];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        return received(pad, frame);
    }

    @Test
    public void renameSendsTheChosenOrTypedName() throws Exception {
        openOverBluetooth();
        rename(0, null, true);
        rename(1, null, true);
        rename(2, null, true);
        rename(3, "My Pad", true);
        String tooLong = "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9"; // 32 bytes
        // Too long, so no confirm dialog is expected; the asserts below check that nothing was
        // sent and a toast was shown.
        rename(3, tooLong, false);
        assertTrue(nameSent("SHAKS S3i 0001 Android"));
        assertTrue(nameSent("Xbox Wireless Controller"));
        assertTrue(nameSent("Microsoft X-box 360 pad"));
        assertTrue(nameSent("My Pad"));
        assertFalse(nameSent(tooLong));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.text_gamepad_name_too_long), ShadowToast.getTextOfLatestToast());
    }

    private void factoryReset() {
        // Reset is on a long click, which must report handled, followed by two confirmations.
        assertTrue(activity.findViewById(R.id.button_clear).performLongClick());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void factoryResetOverBluetooth() throws Exception {
        openOverBluetooth();
        factoryReset();
        await(() -> received(pad, 0xFB));
    }

    @Test
    public void factoryResetOverUsb() throws Exception {
        StandInHookup.plugUsb(pad, true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        activity = Robolectric.buildActivity(GamepadOptionActivity.class).setup().get();
        factoryReset();
        // Over USB the reset goes out as a longer framed sequence rather than the single 0xFB sent
        // over Bluetooth; received finds it as one contiguous run.
        await(() -> received(pad, 12, 0xF2, 0xFB, 8, 0x01, 0xFE, 0xEF, 0xFE, 0x02, 0xEF, 0xFE, 0xEF));
    }

    @Test
    public void deleteUnpairsThePad() throws Exception {
        openOverBluetooth();
        activity.findViewById(R.id.button_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the pad has seen the unpairing before answering the next dialog.
        await(() -> pad.hostRemoved);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GamepadAdminList.INSTANCE.getGamepads().containsKey("00:1B:29:00:00:01"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reconnectQueriesThePadAgain() throws Exception {
        openOverBluetooth();
        // Clearing the listener lets the last assert show that reconnecting registers the activity
        // again.
        gamepad.listener = null;
        // Counted before the click, so a higher count afterwards proves a new query was sent.
        int queries = count((byte) 0xA2);
        activity.findViewById(R.id.button_reconnect).performClick();
        await(() -> count((byte) 0xA2) > queries);
        assertEquals(activity, gamepad.listener);
    }

    private int count(byte command) {
        synchronized (pad) {
            // Packets are matched on their first byte only.
            return (int) pad.received.stream().filter(p -> p[0] == command).count();
        }
    }

    @Test
    public void sleepTimeIsSent() throws Exception {
        openOverBluetooth();
        RadioGroup group = activity.findViewById(R.id.radio_sleep_time);
        group.check(group.getChildAt(5).getId()); // 240 min
        await(() -> pad.sleeptime == 240);
    }

    @Test
    public void calibrationOpensForThisPad() throws Exception {
        openOverBluetooth();
        activity.findViewById(R.id.button_calibration).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingStickActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00:1B:29:00:00:01", next.getStringExtra("intent_address"));
        // Opening calibration must leave disconnectOnStop false on this screen.
        assertFalse(activity.disconnectOnStop);
    }
}
