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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

/** Area 6: the test gamepad screen, with the gamepad stand-in and events from a gamepad InputDevice. */
@RunWith(RobolectricTestRunner.class)
public class TestGamepadActivityTest {
    private static final int PAD_ID = 7;
    private static final int PAD_SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    private Gamepad pad;
    private TestGamepadActivity activity;

    // ---- the gamepad stand-in and its InputDevice ----

    private Gamepad addPad(String name, String address, int inputId) {
        Gamepad gamepad = new Gamepad(name, address);
        GamepadAdminList.INSTANCE.gamepads.put(address, gamepad);
        addInputDevice(inputId, name, PAD_SOURCES);
        return gamepad;
    }

    private static void addInputDevice(int id, String name, int sources) {
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
    }

    /** Robolectric's input service answers null vibrator ids; a pad here has no vibrators. */
    @Before
    public void padsHaveNoVibrators() throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
        Object service = ReflectionHelpers.getField(global, "mIm");
        Class<?> type = Class.forName("android.hardware.input.IInputManager");
        ReflectionHelpers.setField(global, "mIm", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getVibratorIds") ? new int[0] : method.invoke(service, args)));
    }

    private void open() {
        pad = addPad("SHAKS S5i", "00:1B:29:00:00:01", PAD_ID);
        GamepadAdminList.INSTANCE.selectGamepad("00:1B:29:00:00:01");
        activity = Robolectric.buildActivity(TestGamepadActivity.class).setup().get();
    }

    // ---- events and views ----

    private boolean key(int keyCode, int action) {
        long now = SystemClock.uptimeMillis();
        return activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, PAD_ID, 0, 0, InputDevice.SOURCE_GAMEPAD));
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
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props,
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric's InputEvent.getDevice() answers the device set on its shadow.
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(PAD_ID));
        activity.dispatchGenericMotionEvent(event);
        ShadowLooper.idleMainLooper();
    }

    private void assertShows(int drawable, Drawable shown) {
        assertSame(ContextCompat.getDrawable(activity, drawable).getConstantState(), shown.getConstantState());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- 6.1 + 6.2 ----

    @Test
    public void opensOnTheDefaultPadAndShowsButtonsSticksTriggersAndDpad() {
        open();
        assertSame(activity, pad.listener);
        assertSame(activity, pad.touchListener);
        FirebaseAnalytics.LoggedEvent view = FirebaseAnalytics.getInstance(activity).events.get(FirebaseAnalytics.getInstance(activity).events.size() - 1);
        assertEquals("TestGamepadActivity", view.params.getString("screen_name"));

        key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_DOWN);
        assertShows(R.drawable.shape_circle_background_worked, activity.findViewById(R.id.imageA).getBackground());
        assertShows(R.drawable.shape_button_bg_start_worked, activity.findViewById(R.id.imageStart).getBackground());
        key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        assertShows(R.drawable.shape_circle_background, activity.findViewById(R.id.imageA).getBackground());

        motion(-0.5f, 0f, 0.25f, 0f, 1f, -1f);
        assertEquals("L-Stick\n◀ 0.50", text(R.id.textViewLS));
        assertEquals("R-Stick\nCenter", text(R.id.textViewRS));
        assertEquals(250, ((ProgressBar) activity.findViewById(R.id.progressBarLT)).getProgress());
        assertEquals("25%", text(R.id.valueLT));
        assertShows(R.drawable.ic_button_dpad_right_up, ((ImageView) activity.findViewById(R.id.button_dpad_image)).getDrawable());
        assertEquals(activity.getString(R.string.text_dpad_right_up), text(R.id.textViewDPAD));
    }

    // ---- 6.3 ----

    @Test
    public void triggersRumbleThePad() {
        open();
        motion(0f, 0f, 1f, 0.5f, 0f, 0f);
        assertEquals(new kotlin.Pair<>(255, 128), pad.vibrations.get(pad.vibrations.size() - 1));
    }

    // ---- 6.4 ----

    @Test
    public void touchModeReportsLightTheTouchLayout() {
        open();
        // EVT_KEY_PRESSED (0xA9) data: A (bit 0), LT (bit 6) and D-pad up (0x100); Start in byte 2;
        // the left stick full left in bytes 3/4.
        byte[] data = {0x01, 0x41, 0x01, 0x00, (byte) 0x80, (byte) 0x80, (byte) 0x80};
        pad.touchListener.onData(data);
        long end = System.currentTimeMillis() + 5000;
        while (!text(R.id.textViewTouchLS).contains("◀") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        pad.vibrations.clear();
        pad.touchListener.onBatteryLevel(0x0141);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_touch_test).getVisibility());
        assertEquals("L-Stick\n◀ 1.00", text(R.id.textViewTouchLS));
        assertShows(R.drawable.shape_circle_background_worked, activity.findViewById(R.id.imageTouchA).getBackground());
        assertShows(R.drawable.shape_button_bg_lt_worked, activity.findViewById(R.id.imageTouchLT).getBackground());
        assertShows(R.drawable.shape_button_bg_start_worked, activity.findViewById(R.id.imageTouchStart).getBackground());
        assertShows(R.drawable.ic_button_dpad_up, ((ImageView) activity.findViewById(R.id.button_dpad_image_touch)).getDrawable());
        // TouchKeyEventsCoroutine: LT bit → left motor full, right off.
        assertEquals(new kotlin.Pair<>(255, 0), pad.vibrations.get(0));
    }

    // ---- 6.5 ----

    @Test
    public void virtualDeviceKeysOfferTheTroubleshootPage() {
        open();
        addInputDevice(-1, "Virtual", 0);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, -1, 0, 0, 0));
        ShadowLooper.idleMainLooper();

        TextView notice = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.text_error_detect_virtual_device), notice.getText().toString());
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.link_troubleshoot_virtual_device_link), opened.getDataString());
    }

    // ---- 6.6 ----

    @Test
    public void switchingToAnotherPadRestartsTheScreen() {
        open();
        addPad("SHAKS S3i", "00:1B:29:00:00:02", PAD_ID + 1);
        activity.findViewById(R.id.card_controller).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);

        assertSame(GamepadAdminList.INSTANCE.gamepads.get("00:1B:29:00:00:02"), GamepadAdminList.INSTANCE.getDefaultGamepad());
        assertTrue(activity.isFinishing());
        assertEquals(TestGamepadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeStopsRumbleLeavesTouchModeAndFinishes() {
        open();
        pad.mode = 5;
        activity.findViewById(R.id.button_close_action).performClick();
        assertEquals(new kotlin.Pair<>(0, 0), pad.vibrations.get(pad.vibrations.size() - 1));
        assertTrue(pad.sent.contains("mode2"));
        assertTrue(activity.isFinishing());
    }
}
