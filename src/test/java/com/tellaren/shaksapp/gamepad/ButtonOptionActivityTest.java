/*
 * Drives the button options screen under Robolectric against a simulated pad. It checks that
 * choices made on the bottom sheet reach pad.received as the expected packets, and that the pad's
 * config, custom buttons and haptics are read back into the sheet. Each test pairs a pad, makes it
 * the default in GamepadAdminList and builds the activity, and only then attaches the Bluetooth
 * link. Pad replies arrive off the main thread, so the helpers poll and idle the main looper
 * between tries to let posted callbacks run.
 */
package com.tellaren.shaksapp.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.tellaren.shaksapp.R;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.ButtonOptionDialog;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The button options screen and its sheet against the gamepad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class ButtonOptionActivityTest {
    /**
     * One simulated pad per test instance; tests set its config, customButtons, hapticButtons,
     * mode or name before opening the screen to shape what the activity reads.
     */
    private final GamepadStandIn pad = new GamepadStandIn();
    private Gamepad gamepad;
    private ButtonOptionActivity activity;
    private ActivityController<ButtonOptionActivity> controller;

    @Before
    public void setUp() {
        StandInHookup.initAdminList();
        // Five zero bytes, so openWithBluetoothPad's wait for activity.config to reach length 5
        // also passes in tests that set no config.
        pad.config = new byte[]{0, 0, 0, 0, 0};
    }

    /**
     * Tries up to 250 times with a 20 ms sleep, about five seconds, and idles the main looper
     * after each sleep so posted work can change the state being checked; the final assert turns a
     * timeout into a failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens the screen as the dashboard does, with the Bluetooth pad as the default. */
    private void openWithBluetoothPad() throws InterruptedException {
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        gamepad = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(gamepad.description);
        controller = Robolectric.buildActivity(ButtonOptionActivity.class).setup();
        activity = controller.get();
        // The link comes up only after the activity is set up, so replies reach a screen already
        // registered with the gamepad.
        StandInHookup.attachBluetooth(gamepad, pad);
        // A length of 5 shows the pad's config reply has been read, so sheets opened after this
        // start from the pad's values.
        await(() -> activity.config.length == 5);
    }

    private ButtonOptionDialog sheet() {
        // Idling first lets a pending fragment transaction commit, so a sheet opened by a click is
        // found at once; null means none is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (ButtonOptionDialog) activity.getSupportFragmentManager().findFragmentByTag("ButtonOptionDialog");
    }

    /** Taps the row of a list whose text is label. */
    private static void tap(RecyclerView list, String label) {
        // Robolectric does not lay views out on its own, so the list is measured (exactly 1000
        // wide, at most 4000 tall) and laid out to create its row views; only rows that fit are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView row = list.getChildAt(i).findViewById(android.R.id.text1);
            // The label must equal the whole row text.
            if (row.getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        // Failing here keeps a missing option from passing as a tap that did nothing.
        throw new AssertionError("no row " + label);
    }

    private void awaitPacket(int... values) throws InterruptedException {
        byte[] expected = new byte[values.length];
        // Values are ints so codes above 0x7F read plainly; the cast keeps the low eight bits, so
        // 0x9C becomes byte -100.
        for (int i = 0; i < values.length; i++) expected[i] = (byte) values[i];
        await(() -> {
            // Reads received under the pad's lock; a match is one whole packet equal to expected,
            // not a run inside a longer one.
            synchronized (pad) {
                return pad.received.stream().anyMatch(p -> java.util.Arrays.equals(p, expected));
            }
        });
    }

    /** Sets one function on the sheet of a mode, the way a user does, and saves. */
    private void saveFunction(int mode, String function) {
        // Mode 0 opens the O button sheet; any other value opens the extra button sheet.
        if (mode == 0) ButtonOptionActivity.onOptionClick(activity, null);
        else ButtonOptionActivity.onExtraOptionClick(activity, null);
        ButtonOptionDialog sheet = sheet();
        tap(sheet.selectOption, function);
        if (function.equals("Turbo")) {
            tap(sheet.optionTurbo, "B");   // all eight start checked: B and RT off give 0x7D
            tap(sheet.optionTurbo, "RT");
        } else if (function.equals("Stick sensitivity")) {
            sheet.seekBarSniperLeft.setProgress(1);   // 50 %
            sheet.seekBarSniperRight.setProgress(2);  // 75 %
            assertEquals("Left stick: 50%", sheet.textSniperLeft.getText().toString());
        }
        // Idling runs the work the save click posts before the caller starts waiting for the
        // packet.
        sheet.getView().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesEachFunctionForTheOButtonAndTheExtraButton() throws Exception {
        openWithBluetoothPad();
        saveFunction(0, "Turbo");
        // O button packets start 0x9C and extra button packets 0xB1, 1, followed by the function
        // code and its value; sensitivity 0x21 is left step 1 in the low nibble and right step 2
        // in the high one, Mouse carries no value and Home sends 9, 0.
        awaitPacket(0x9C, 3, 0x7D);
        saveFunction(0, "Stick sensitivity");
        awaitPacket(0x9C, 5, 0x21);
        saveFunction(0, "Mouse");
        awaitPacket(0x9C, 4);
        saveFunction(1, "Turbo");
        awaitPacket(0xB1, 1, 3, 0x7D);
        saveFunction(1, "Stick sensitivity");
        awaitPacket(0xB1, 1, 5, 0x21);
        saveFunction(1, "Home");
        awaitPacket(0xB1, 1, 9, 0);
    }

    @Test
    public void readsTheCurrentFunctionFromThePadConfig() throws Exception {
        // The asserts below expect mask 0x05 to check turbo boxes one and three (bits 0 and 2),
        // and 0x12 to split into left step 2 and right step 1, the same nibble order as the 0x21
        // sent on save.
        pad.config = new byte[]{0, 3, 0x05, 5, 0x12};
        openWithBluetoothPad();
        ButtonOptionActivity.onOptionClick(activity, null);
        ButtonOptionDialog sheet = sheet();
        assertEquals(View.VISIBLE, sheet.optionTurbo.getVisibility());
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, false, false}, sheet.adapterTurbo.checked);
        // Dismissed first, so the next lookup by tag finds the extra button sheet rather than this
        // one.
        sheet.dismiss();
        ButtonOptionActivity.onExtraOptionClick(activity, null);
        sheet = sheet();
        assertEquals(View.VISIBLE, sheet.optionSniper.getVisibility());
        assertEquals(2, sheet.seekBarSniperLeft.getProgress());
        assertEquals(1, sheet.seekBarSniperRight.getProgress());
    }

    @Test
    public void theScreenTurnsWithTheSheetOpen() throws Exception {
        openWithBluetoothPad();
        ButtonOptionActivity.onOptionClick(activity, null);
        sheet();
        // Recreation checks that the sheet survives a configuration change; the new activity must
        // be fetched because the old one is destroyed.
        controller.recreate();
        activity = controller.get();
        assertTrue(sheet() != null);
    }

    @Test
    public void remapsButtonsFromThePadsCustomButtons() throws Exception {
        // Ten mapping bytes, in order except the last two swapped; the start spinner is expected
        // to show position 9.
        pad.customButtons = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 8};
        openWithBluetoothPad();
        activity.findViewById(R.id.card_button_match).performClick();
        await(() -> sheet() != null);
        ButtonOptionDialog sheet = sheet();
        assertEquals(9, sheet.spinnerStart.getSelectedItemPosition());
        sheet.spinnerA.setSelection(1);
        sheet.spinnerB.setSelection(0);
        sheet.getView().findViewById(R.id.button_save).performClick();
        // Expected packet: 0xAF, the count 10, then the ten slots with the first two now swapped
        // and the rest as read from the pad.
        awaitPacket(0xAF, 10, 1, 0, 2, 3, 4, 5, 6, 7, 9, 8);
    }

    @Test
    public void setsVibrationLevelsFromThePadsHaptics() throws Exception {
        // Raw levels for eight buttons; the second holds 130 and slot 6, checked as LT below,
        // holds 0xFF.
        pad.hapticButtons = new byte[]{0, (byte) 130, 0, 0, 0, 0, -1, 0};
        openWithBluetoothPad();
        activity.findViewById(R.id.card_button_vibration).performClick();
        await(() -> sheet() != null);
        ButtonOptionDialog sheet = sheet();
        assertEquals(50, sheet.vibrateB.getProgress());
        assertTrue(sheet.vibrateLT.isChecked());
        sheet.vibrateA.setProgress(175);
        sheet.vibrateLT.performClick();
        sheet.vibrateRT.performClick();
        sheet.getView().findViewById(R.id.button_save).performClick();
        // Eight levels after 0xAD, 8: A at 175 is sent as 0xFF, B keeps its raw 130, LT toggled
        // off becomes 0 and RT toggled on becomes 0xFF.
        awaitPacket(0xAD, 8, 0xFF, 130, 0, 0, 0, 0, 0, 0xFF);
    }

    @Test
    public void usbPadRefusesModesOneToThree() throws Exception {
        android.hardware.usb.UsbDevice usb = StandInHookup.plugUsb(pad, true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        // For USB the device name serves as the default address, as description does for
        // Bluetooth.
        GamepadAdminList.INSTANCE.setDefaultAddress(usb.getDeviceName());
        activity = Robolectric.buildActivity(ButtonOptionActivity.class).setup().get();
        // modes 1-3: the extra button, "Change buttons" and "Button vibration" cards
        for (int card : new int[]{R.id.card_extra_option, R.id.card_button_match, R.id.card_button_vibration}) {
            // Resetting each round keeps an earlier toast from satisfying this card's check.
            ShadowToast.reset();
            activity.findViewById(card).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.text_error_not_support_devices), ShadowToast.getTextOfLatestToast());
            assertEquals(null, sheet());
        }
    }

    @Test
    public void showsBatteryAndTheDisconnectSnackbar() throws Exception {
        openWithBluetoothPad();
        // Level 3300 must show the icon Gamepad.batteryIcon returns for it, compared by drawable
        // resource id.
        gamepad.setBattery(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gamepad.batteryIcon(3300), shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imageView_battery)).getDrawable()).getCreatedFromResId());
        gamepad.disconnect();
        await(() -> activity.snackBarDisconnect.isShown());
        // The snackbar action is clicked before the link is attached again; the wait then checks
        // that the activity became the gamepad's listener once more.
        activity.snackBarDisconnect.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        StandInHookup.attachBluetooth(gamepad, pad);
        await(() -> gamepad.isConnected() && gamepad.listener == activity);
    }

    @Test
    public void switchingPadRestartsTheScreenOnTheChosenPad() throws Exception {
        openWithBluetoothPad();
        pad.name = "Second pad";
        // Paired under a new name without being made default, then refreshed so the chooser lists
        // both pads, with this one expected at item 1.
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:02", false);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        activity.findViewById(R.id.card_controller).performClick();
        AlertDialog chooser = dialog();
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("00:1B:29:00:00:02", GamepadAdminList.INSTANCE.getDefaultAddress());
        // Choosing a pad saves it as the default, then finishes this screen and starts it again.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonOptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mappingModeExplainsInsteadOfOpeningTheSheet() throws Exception {
        // The pad reports mode 5 before the screen opens, so the card shows the explaining dialog
        // and no sheet.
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

    /**
     * Idles so a dialog posted by a click is shown; only the latest dialog is returned, so callers
     * read it before another one opens.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
