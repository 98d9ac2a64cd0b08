package com.tellaren.shaksapp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellaren.shaksapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import gamepad.standin.GamepadStandIn;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Area 6: the test gamepad screen, with the gamepad stand-in and events from a gamepad InputDevice. */
@RunWith(RobolectricTestRunner.class)
public class TestGamepadActivityTest {
    private final GamepadStandIn stand = new GamepadStandIn();
    private Gamepad pad;
    private TestGamepadActivity activity;

    /** Robolectric's input service answers null vibrator ids; a pad here has no vibrators. */
    @Before
    public void padsHaveNoVibrators() throws Exception {
        // Reaches the InputManagerGlobal singleton and its "mIm" service through reflection.
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
        Object service = ReflectionHelpers.getField(global, "mIm");
        Class<?> type = Class.forName("android.hardware.input.IInputManager");
        // Replaces the service with a dynamic proxy that answers getVibratorIds with an empty
        // array and forwards every other call to the original service.
        ReflectionHelpers.setField(global, "mIm", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getVibratorIds") ? new int[0] : method.invoke(service, args)));
        StandInHookup.initAdminList();
    }

    /** The stand-in paired and connected as the default pad (as the home screen leaves it), then the screen started. */
    private void open() throws Exception {
        StandInHookup.pairBluetooth(stand, "00:1B:29:00:00:01", true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        pad = GamepadAdminList.INSTANCE.selectGamepad("00:1B:29:00:00:01");
        pad.connect();
        StandInHookup.attachBluetooth(pad, stand);
        // Waits for status 1 and battery 3850 before building the activity, so the screen starts
        // on a connected pad.
        await(() -> pad.status == 1 && pad.getBattery() == 3850);
        activity = Robolectric.buildActivity(TestGamepadActivity.class).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One extra idle after the loop, so UI work posted in the last round has run before the
        // final check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private boolean padReceived(int... command) {
        byte[] expected = new byte[command.length];
        // Narrows each int to a byte, so values such as 0xA8 compare correctly against the signed
        // bytes received.
        for (int i = 0; i < command.length; i++) expected[i] = (byte) command[i];
        synchronized (stand) {
            return stand.received.stream().anyMatch(b -> Arrays.equals(b, expected));
        }
    }

    // ---- events and views ----

    private void key(int keyCode, int action) {
        long now = SystemClock.uptimeMillis();
        // Gives the event the pad's device id and SOURCE_GAMEPAD, so the activity treats it as
        // input from that pad.
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, pad.getDeviceId(), 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    private void motion(float x, float y, float brake, float gas, float hatX, float hatY) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_BRAKE, brake);
        coords.setAxisValue(MotionEvent.AXIS_GAS, gas);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer ACTION_MOVE with the pad's device id and SOURCE_JOYSTICK,
        // carrying the stick, trigger and hat axes set above.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props,
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, pad.getDeviceId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric's InputEvent.getDevice() answers the device set on its shadow.
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(pad.getDeviceId()));
        activity.dispatchGenericMotionEvent(event);
        // Idles the main looper, so view updates from the event have run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private void assertShows(int drawable, Drawable shown) {
        // Drawables loaded from the same resource share a constant state, so this checks which
        // resource is shown without needing the same instance.
        assertSame(ContextCompat.getDrawable(activity, drawable).getConstantState(), shown.getConstantState());
    }

    private Drawable background(int id) {
        return activity.findViewById(id).getBackground();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheDefaultPadAndShowsButtonsSticksTriggersAndDpad() throws Exception {
        open();
        // The screen registers itself as both listeners of the default pad.
        assertSame(activity, pad.listener);
        assertSame(activity, pad.touchListener);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The last analytics event logged names this screen.
        assertEquals("TestGamepadActivity", analytics.events.get(analytics.events.size() - 1).params.getString("screen_name"));
        assertShows(R.drawable.ic_battery_full, ((ImageView) activity.findViewById(R.id.imageView_battery)).getDrawable());

        key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_DOWN);
        assertShows(R.drawable.shape_circle_background_worked, background(R.id.imageA));
        assertShows(R.drawable.shape_button_bg_start_worked, background(R.id.imageStart));
        key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        assertShows(R.drawable.shape_circle_background, background(R.id.imageA));

        // X of -0.5 shows as "◀ 0.50", brake 0.25 as progress 250 and "25%", and hat (1, -1) as
        // the right-up D-pad.
        motion(-0.5f, 0f, 0.25f, 0f, 1f, -1f);
        assertEquals("L-Stick\n◀ 0.50", text(R.id.textViewLS));
        assertEquals("R-Stick\nCenter", text(R.id.textViewRS));
        assertEquals(250, ((ProgressBar) activity.findViewById(R.id.progressBarLT)).getProgress());
        assertEquals("25%", text(R.id.valueLT));
        assertShows(R.drawable.ic_button_dpad_right_up, ((ImageView) activity.findViewById(R.id.button_dpad_image)).getDrawable());
        assertEquals(activity.getString(R.string.text_dpad_right_up), text(R.id.textViewDPAD));
    }

    @Test
    public void triggersRumbleThePad() throws Exception {
        open();
        motion(0f, 0f, 1f, 0.5f, 0f, 0f);
        // setVibration(255, 128) goes out as 0x91 with each level / 51.
        await(() -> padReceived(0x91, 5, 2));
        motion(0f, 0f, 0f, 0f, 0f, 0f);
        // Released: setVibration(0, 0) stops it with both levels 0.
        await(() -> padReceived(0x91, 0, 0));
    }

    @Test
    public void touchModeKeyReportsLightTheTouchLayout() throws Exception {
        open();
        // EVT_KEY_PRESSED (0xA9), 7 key bytes: A (bit 0), LT (bit 6), D-pad up (0x100); Start in
        // byte 2; the left stick full left in bytes 3/4.
        stand.pressKeys(new byte[]{0x01, 0x41, 0x01, 0x00, (byte) 0x80, (byte) 0x80, (byte) 0x80});
        // Waits for both the stick text and a rumble packet with levels 5 and 0, which the
        // report's LT bit leads to.
        await(() -> text(R.id.textViewTouchLS).contains("◀") && padReceived(0x91, 5, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_touch_test).getVisibility());
        assertEquals("L-Stick\n◀ 1.00", text(R.id.textViewTouchLS));
        assertShows(R.drawable.shape_circle_background_worked, background(R.id.imageTouchA));
        assertShows(R.drawable.shape_button_bg_start_worked, background(R.id.imageTouchStart));
        assertShows(R.drawable.ic_button_dpad_up, ((ImageView) activity.findViewById(R.id.button_dpad_image_touch)).getDrawable());

        // The short report carries a 16-bit key mask (EventTask kind 1): RT (bit 7) and D-pad down.
        stand.sendBluetooth(0xA9, new byte[]{0x02, (byte) 0x80});
        // The RT bit gives levels 0 and 5. A is absent from this report, so its button returns to
        // the idle look.
        await(() -> padReceived(0x91, 0, 5));
        assertShows(R.drawable.shape_button_bg_rt_worked, background(R.id.imageTouchRT));
        assertShows(R.drawable.shape_circle_background, background(R.id.imageTouchA));
        assertShows(R.drawable.ic_button_dpad_down, ((ImageView) activity.findViewById(R.id.button_dpad_image_touch)).getDrawable());
    }

    @Test
    public void virtualDeviceKeysOfferTheTroubleshootPage() throws Exception {
        // No pad connected: a connected pad's reader thread moves Robolectric's clock on, which
        // would time the notice out at once.
        activity = Robolectric.buildActivity(TestGamepadActivity.class).setup().get();
        // A device with id -1 named "Virtual" is registered, and the key event below carries the
        // same id.
        InputDevice virtual = InputDeviceBuilder.newBuilder().setId(-1).setName("Virtual").build();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(virtual);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, -1, 0, 0, 0));
        ShadowLooper.idleMainLooper();

        // The notice is a Material snackbar, found through the decor view by the library's own
        // text and action ids.
        TextView notice = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.text_error_detect_virtual_device), notice.getText().toString());
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog opens the troubleshooting link with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.link_troubleshoot_virtual_device_link), opened.getDataString());
    }

    @Test
    public void switchingToAnotherPadRestartsTheScreen() throws Exception {
        open();
        stand.name = "SHAKS S5i";
        StandInHookup.pairBluetooth(stand, "00:1B:29:00:00:02", true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        activity.findViewById(R.id.card_controller).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second pad; choosing it makes that pad the default, finishes the screen
        // and starts it again.
        chooser.getListView().performItemClick(null, 1, 1);

        assertEquals("00:1B:29:00:00:02", GamepadAdminList.INSTANCE.getDefaultAddress());
        assertTrue(activity.isFinishing());
        assertEquals(TestGamepadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeLeavesTouchModeAndFinishes() throws Exception {
        open();
        // Sets the pad status to 5 directly, so the close button takes its path for that status.
        pad.status = 5;
        activity.findViewById(R.id.button_close_action).performClick();
        // Closing sends the two-byte command 0xA8, 2 to the pad and then finishes.
        await(() -> padReceived(0xA8, 2));
        assertTrue(activity.isFinishing());
    }
}
