/*
 * Mirrors a physical gamepad's input on screen. Key events light up button icons. Joystick motion
 * moves the stick targets, fills the trigger bars and sets the D-pad icon. Raw touch-mode frames
 * from the default managed gamepad are compared with the previous frame, so only the changed
 * regions are redrawn. onResume registers this activity as listener of GamepadAdminList's default
 * gamepad and lets updateMode choose a layout; the two show methods point the shared view fields
 * at that layout. Trigger pressure and touch-mode button bits are echoed as rumble by coroutines
 * sharing one job, which scope() replaces on each launch.
 */
package com.tellaren.shaksapp.test;

import android.os.Build;
import android.os.Bundle;
import android.os.CombinedVibration;
import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.R.color;
import com.tellaren.shaksapp.R.drawable;
import com.tellaren.shaksapp.R.id;
import com.tellaren.shaksapp.R.string;
import com.google.android.material.snackbar.Snackbar;
import com.dordavel.channel.plugin.android.ChannelIO;

import app.listeners.AppLogger;
import app.listeners.BundleFactory;
import app.dispatch2.DispatchTask;
import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import app.mapping.EventTask;
import app.tasks.TaskRunnable;
import gamepad.ui.GamepadDialogClickListener;
import gamepad.ui.GamepadIconRefresher;
import gamepad.ui.GamepadViewUpdater;
import gamepad.ui.NoOpLongClickListener;
import gamepad.ui.TouchLogClickListener;

import java.util.Map;
import java.util.concurrent.CancellationException;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import java.util.Objects;

/**
 * Activity for testing gamepad input and controls.
 *
 * This activity shows a virtual representation of a gamepad on the screen and highlights
 * buttons and joystick movements in real-time as they are pressed or moved on the physical
 * gamepad. A touch layout is shown instead when the gamepad reports its touch mode.
 *
 *
 *  Button Mapping
 *
 * - Left Stick (L-STICK)
 * - Right Stick (R-STICK)
 * - D-PAD (Up, Down, Left, Right)
 * - Action Buttons (A, B, X, Y)
 * - Shoulder Buttons (LB, RB)
 * - Trigger Buttons (LT, RT)
 * - Menu Buttons (START, SELECT)
 *  Battery indicator.
 *
 */
public final class TestGamepadActivity extends AppCompatActivity
        implements GamepadCallbacks, Gamepad.TouchListener {

    /**
     * Job shared by every coroutine launched here. scope() cancels it and swaps in a new one on
     * each launch, and resetState cancels it on exit, so a task that has not started by the next
     * launch is cancelled.
     */
    public CompletableJob scope = JobKt.Job(null);

    /**
     * Taken from the default gamepad's available flag at resume, and false when there is no
     * default gamepad. While false, the name label follows whatever device sent the last event, no
     * name matching is done, and motion rumble uses the InputDevice vibrators instead of
     * setVibration.
     */
    public boolean gamepadAvailable;
    /**
     * Input device of the latest key or motion event. Both dispatch methods store it before
     * anything that vibrates, so the vibration paths can read it.
     */
    public InputDevice gamepadInput;
    /**
     * Trigger pressures scaled to 0..255 by the motion vibration task; for example, a brake axis
     * of 0.6 gives 153.
     */
    public int leftTrigger;
    public int rightTrigger;

    public ImageView battery;
    public TextView textName;
    /**
     * Copy of the previous touch-mode frame. onData compares each new frame with it and overwrites
     * it only after posting its updates; Java starts it zeroed, so any nonzero bytes in the first
     * frame count as changes.
     */
    public final byte[] touchBytes = new byte[7];

    // region View Widget

    // Top
    public ImageView iconLT;
    /**
     * These view fields are reassigned by showGamepadLayout and showTouchLayout, so drawing code
     * targets whichever layout was switched in last; a field that one show method skips keeps its
     * previous view.
     */
    public TextView valueLT;
    public ProgressBar progressLT;
    public ImageView iconRT;
    public TextView valueRT;
    public ProgressBar progressRT;

    // Right - Action
    public ImageView iconA;
    public ImageView iconB;
    public ImageView iconX;
    public ImageView iconY;
    public ImageView iconLB;
    public ImageView iconRB;
    public ImageView iconSelect;
    public ImageView iconStart;
    public TextView textSelect;
    public TextView textStart;

    // LS, RS
    public ImageView backgroundLS;
    public ImageView backgroundRS;
    public ImageView targetLS;
    public ImageView targetRS;
    public TextView textLS;
    public TextView textRS;
    public ImageView iconDPAD;
    public TextView textDPAD;

    // Layout
    public View layoutGamepad;
    /**
     * Roots of the two layouts; onCreate and each show method leave exactly one of them visible.
     */
    public View layoutTouch;

    // endregion

    public static final int MODE_NONE = 0;

    // region - Other Overrides

    /**
     * Called when the activity is created.
     * Initializes the UI, sets up views, and handles status bar visibility.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     * shut down, this Bundle contains the most recent data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_gamepad);

        // Leaves a crash-report breadcrumb and logs a screen_view analytics event; the page name
        // goes to ChannelIO only when AppLogger tracking is on.
        FirebaseCrashlytics.getInstance().log("** Move to TestGamepadActivity **");
        FirebaseAnalytics.getInstance(this).logEvent(
                "screen_view",
                BundleFactory.buildParams(9, "screen_name", "TestGamepadActivity", "screen_class", "TestGamepadActivity").getBundle()
        );
        if (AppLogger.trackingEnabled) {
            ChannelIO.setPage("TestGamepadActivity");
        }

        layoutGamepad = findViewById(id.layout_gamepad_test);
        layoutTouch = findViewById(id.layout_touch_test);
        layoutTouch.setOnLongClickListener(NoOpLongClickListener.instance);

        // The first lookups point the view fields at the gamepad layout, matching the visibility
        // set below; showGamepadLayout repeats the same lookups later.
        battery = findViewById(id.imageView_battery);
        textName = findViewById(id.textView_gamepad);
        iconLT = findViewById(id.imageLT);
        iconRT = findViewById(id.imageRT);
        progressLT = findViewById(id.progressBarLT);
        progressRT = findViewById(id.progressBarRT);
        valueLT = findViewById(id.valueLT);
        valueRT = findViewById(id.valueRT);

        iconA = findViewById(id.imageA);
        iconB = findViewById(id.imageB);
        iconX = findViewById(id.imageX);
        iconY = findViewById(id.imageY);
        iconLB = findViewById(id.imageLB);
        iconRB = findViewById(id.imageRB);
        iconSelect = findViewById(id.imageSelect);
        iconStart = findViewById(id.imageStart);
        textSelect = findViewById(id.textView_select);
        textStart = findViewById(id.textView_start);

        backgroundLS = findViewById(id.target_ls_bg);
        backgroundRS = findViewById(id.target_rs_bg);
        targetLS = findViewById(id.target_ls);
        targetRS = findViewById(id.target_rs);
        textLS = findViewById(id.textViewLS);
        textRS = findViewById(id.textViewRS);
        iconDPAD = findViewById(id.button_dpad_image);
        textDPAD = findViewById(id.textViewDPAD);
        ((TextView) findViewById(id.touch_logs)).setVisibility(View.GONE);
        ((CardView) findViewById(id.button_close_action)).setOnClickListener(new GamepadDialogClickListener(this, 1));
        // The touch settings button is hidden but keeps its click listener, so making it visible
        // is all it takes to use it.
        CardView button_setting = findViewById(id.button_setting_touch);
        button_setting.setVisibility(View.GONE);
        button_setting.setOnClickListener(TouchLogClickListener.logListener);
        ((CardView) findViewById(id.card_controller)).setOnClickListener(new GamepadDialogClickListener(this, 2));

        // The gamepad layout is the default until updateMode, called from onResume, picks
        // otherwise.
        layoutGamepad.setVisibility(View.VISIBLE);
        layoutTouch.setVisibility(View.GONE);

        // Height DP Style
        int height = getResources().getConfiguration().screenHeightDp;
        // On screens under 300 dp tall the status bar is hidden. API 30 and up use
        // WindowInsetsController with bars that reappear on swipe; older versions use the system
        // UI flags for sticky immersive fullscreen.
        if (height < 300) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insets = window.getInsetsController();
                if (insets != null) {
                    insets.hide(WindowInsets.Type.statusBars());
                    insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Called when the activity is resumed.
     * Registers this activity as listener of the default gamepad and updates the UI with its state.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Without a default managed gamepad the screen still works from plain input events:
        // gamepadAvailable stays false and the battery icon is hidden.
        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (gamepad == null) {
            gamepadAvailable = false;
            battery.setVisibility(View.INVISIBLE);
            return;
        }
        // Listeners are set before connect() so that any callbacks it triggers reach this
        // activity.
        gamepadAvailable = gamepad.available;
        gamepad.listener = this;
        gamepad.touchListener = this;
        gamepad.connect();

        String gamepad_name;
        // Over Bluetooth the label appends characters 12-13 and 15 onward of the description, so
        // the description must be at least 15 characters long for these substring calls.
        if (gamepad.isBluetoothConnected()) {
            gamepad_name = String.format("%s (%s%s)",
                    gamepad.deviceName,
                    gamepad.description.substring(12, 14),
                    gamepad.description.substring(15));
        } else {
            gamepad_name = gamepad.deviceName;
        }
        textName.setText(gamepad_name);
        // updateMode picks the layout from the gamepad's status and may send mode commands to it.
        updateMode(gamepad.status);
    }

    /**
     * Called when the activity is paused.
     * Resets the gamepad state and finishes the activity.
     */
    @Override
    public void onPause() {
        // Because the activity finishes on every pause, it never comes back from the background;
        // resetState stops rumble and restores the gamepad mode first.
        super.onPause();
        resetState();
        finish();
    }

    /**
     * Called when the back button is pressed.
     * Resets the gamepad state and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // The same cleanup as onPause, needed because super.onBackPressed is not called; finishing
        // then runs onPause, which calls resetState again.
        resetState();
        finish();
    }

    /**
     * Called when a generic motion event is received.
     * Updates the UI to show joystick and trigger movements.
     *
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {

        // A null event falls through to super. An event without device information is logged and
        // dropped.
        if (event != null) {
            if (event.getDevice() == null) {
                FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: dispatchGenericMotionEvent: Not Found InputDevice Information.");
                return false;
            }

            // The device is looked up by ID and stored for the vibration task; its name replaces
            // the label only when no managed gamepad is registered.
            InputDevice device = InputDevice.getDevice(event.getDeviceId());
            gamepadInput = device;
            if (!gamepadAvailable) {
                textName.setText(device.getName());
            }
            if (gamepadAvailable) {
                // When a managed gamepad is registered, events from any device whose name differs,
                // compared case-sensitively, are ignored. A missing default gamepad is compared as
                // an empty string, so every named device is ignored then.
                String inputName = gamepadInput.getName();
                GamepadCore target = GamepadAdminList.INSTANCE.getDefaultGamepad();
                String targetName = target == null ? null : target.deviceName;
                if (!StringsKt.equals(inputName, targetName == null ? "" : targetName, false)) {
                    GamepadCore current = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    String info = "dispatchGenericMotionEvent: Not Matched! - Input " + gamepadInput.getName()
                            + " != target " + (current != null ? current.deviceName : null);
                    FirebaseCrashlytics.getInstance().log("INFO: " + "TestGamepadActivity" + ": " + info);
                    return false;
                }
            }

            // Only joystick-class motion is drawn; other motion returns false without reaching
            // super.
            if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
                return false;
            }

            // Any joystick event switches to the gamepad layout first, so the stick and trigger
            // fields below refer to its views.
            showGamepadLayout();
            // The left stick reads AXIS_X/AXIS_Y and the right stick AXIS_Z/AXIS_RZ; the triggers
            // read AXIS_BRAKE and AXIS_GAS, expected in 0..1.
            updateStick("L-Stick", targetLS, textLS, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
            updateStick("R-Stick", targetRS, textRS, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
            setTriggerProgress(progressLT, valueLT, event.getAxisValue(MotionEvent.AXIS_BRAKE));
            setTriggerProgress(progressRT, valueRT, event.getAxisValue(MotionEvent.AXIS_GAS));

            // --- D-PAD ---
            ImageView targetIcon = iconDPAD;
            TextView targetText = textDPAD;
            // The hat axes carry the D-pad as -1, 0 or 1 per direction. Diagonals are tested
            // before single directions, so X=-1 with Y=1 shows left-down rather than left; up is
            // negative Y.
            float dpadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float dpadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            int stringId;

            if (dpadX < 0 && dpadY < 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_left_up));
                stringId = string.text_dpad_left_up;
            } else if (dpadX < 0 && dpadY > 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_left_down));
                stringId = string.text_dpad_left_down;
            } else if (dpadX < 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_left));
                stringId = string.text_dpad_left_center;
            } else if (dpadX > 0 && dpadY < 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_right_up));
                stringId = string.text_dpad_right_up;
            } else if (dpadX > 0 && dpadY > 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_right_down));
                stringId = string.text_dpad_right_down;
            } else if (dpadX > 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_right));
                stringId = string.text_dpad_right_center;
            } else if (dpadY < 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_up));
                stringId = string.text_dpad_center_up;
            } else if (dpadY > 0) {
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background_worked));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad_down));
                stringId = string.text_dpad_center_down;
            } else {
                // Neither hat axis is off centre, so the idle background and neutral icon return.
                targetIcon.setBackground(ContextCompat.getDrawable(this, drawable.shape_circle_background));
                targetIcon.setImageDrawable(ContextCompat.getDrawable(this, drawable.ic_button_dpad));
                stringId = string.text_dpad_center;
            }
            // Each branch picks a string resource next to its icon, and the label is set once
            // after the chain.
            targetText.setText(stringId);

            // Getting a fresh job cancels the previous motion event's vibration task if it has not
            // run yet.
            CoroutineContext context = scope();

            // Vibrates the gamepad according to the trigger values.
            final class MotionVibrationTask extends SuspendLambda implements Function2<Object, Object, Object> {
                /**
                 * Coroutine body as a SuspendLambda: create makes a new instance per launch and
                 * invokeSuspend does the work. The body never suspends, so once started it runs to
                 * the end.
                 */
                MotionVibrationTask(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public Object invoke(Object receiver, Object continuation) {
                    // Builds a new task for the given continuation and runs its body directly,
                    // returning Unit.
                    MotionVibrationTask task = new MotionVibrationTask((Continuation) continuation);
                    task.invokeSuspend(Unit.INSTANCE);
                    return Unit.INSTANCE;
                }

                @Override
                public final Object invokeSuspend(Object result) {
                    // Rethrows if the coroutine was resumed with a failure.
                    ResultKt.throwOnFailure(result);
                    TestGamepadActivity activity = TestGamepadActivity.this;
                    // Each trigger axis (0..1) becomes 0..255; for example, brake 0.6 gives 153
                    // and gas 0.8 gives 204, a total of 357 before the cap.
                    activity.leftTrigger = MathKt.roundToInt(event.getAxisValue(MotionEvent.AXIS_BRAKE) * 255);
                    activity.rightTrigger = MathKt.roundToInt(event.getAxisValue(MotionEvent.AXIS_GAS) * 255);
                    int total = activity.leftTrigger + activity.rightTrigger;
                    // The path is chosen in a fixed order. A managed gamepad takes setVibration.
                    // On API 31 and above the input device's VibratorManager is used. Below API 26
                    // there is a plain 100 ms buzz that ignores trigger values. API 26 to 30 uses
                    // an amplitude one-shot. The summed amplitude is capped at 255, the most a
                    // one-shot takes.
                    if (activity.gamepadAvailable) {
                        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                        if (gamepad != null) {
                            gamepad.setVibration(activity.leftTrigger, activity.rightTrigger);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Safe to read here because this task is launched only after
                        // dispatchGenericMotionEvent has stored gamepadInput.
                        VibratorManager vibratorManager = activity.gamepadInput.getVibratorManager();
                        int length = vibratorManager.getVibratorIds().length;
                        // With one vibrator the capped sum plays, so 357 plays as 255. With two,
                        // each trigger drives its own vibrator, IDs 0 and 1. With any other count
                        // there is no rumble.
                        if (length == 1) {
                            if (total > 255) {
                                total = 255;
                            }
                            // Zero is skipped because createOneShot accepts only 1..255 or
                            // DEFAULT_AMPLITUDE.
                            if (total > 0) {
                                vibratorManager.vibrate(CombinedVibration.createParallel(
                                        VibrationEffect.createOneShot(100L, total)));
                            }
                        } else if (length == 2) {
                            // Each side checks its own trigger, so releasing one trigger stops
                            // only that motor's new pulses.
                            if (activity.leftTrigger > 0) {
                                vibratorManager.getVibrator(0)
                                        .vibrate(VibrationEffect.createOneShot(100L, activity.leftTrigger));
                            }
                            if (activity.rightTrigger > 0) {
                                vibratorManager.getVibrator(1)
                                        .vibrate(VibrationEffect.createOneShot(100L, activity.rightTrigger));
                            }
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        activity.gamepadInput.getVibrator().vibrate(100L);
                    } else {
                        if (total > 255) {
                            total = 255;
                        }
                        // Same rule as above: a released pair of triggers (total 0) sends nothing.
                        if (total > 0) {
                            activity.gamepadInput.getVibrator().vibrate(VibrationEffect.createOneShot(100L, total));
                        }
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public final Continuation create(Object value, Continuation continuation) {
                    return new MotionVibrationTask(continuation);
                }
            }

            // Main.immediate runs the task inline when already on the main thread, where dispatch
            // happens, instead of posting it, so rumble starts during this dispatch.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(context.plus(Dispatchers.getMain().getImmediate())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MotionVibrationTask(null));
        }
        // The event still goes to super after drawing, so the views receive it too.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Called when a key event is received.
     * Updates the UI to show button presses.
     *
     * @param event The key event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) return false;

        // Key events whose device cannot be resolved are logged and dropped.
        if (InputDevice.getDevice(event.getDeviceId()) == null) {
            String msg = "dispatchKeyEvent: Not Found InputDevice Information.";
            FirebaseCrashlytics.getInstance().log("INFO: " + "TestGamepadActivity" + ": " + msg);
            return false;
        }

        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        gamepadInput = device;
        if (!gamepadAvailable) {
            textName.setText(device.getName());
        }

        // A BACK key from the keyboard source alone closes the screen at once; onPause then runs
        // resetState during finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getSource() == InputDevice.SOURCE_KEYBOARD) {
                String msg = "dispatchKeyEvent: Detect TouchEvent and Pressed BackButton";
                FirebaseCrashlytics.getInstance().log("INFO: " + "TestGamepadActivity" + ": " + msg);
                finish();
                return true;
            }
        }

        // Device ID -1 means the key is not tied to a physical device. On release, if its source
        // is neither pointer nor button class, a snackbar offers troubleshooting through
        // GamepadDialogClickListener with argument 0.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getDeviceId() == -1) {
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != InputDevice.SOURCE_CLASS_POINTER
                && (event.getSource() & InputDevice.SOURCE_CLASS_BUTTON) != InputDevice.SOURCE_CLASS_BUTTON) {
                    Snackbar snackbar = Snackbar.make(
                            layoutGamepad,
                            string.text_error_detect_virtual_device,
                            Snackbar.LENGTH_SHORT
                    );
                    snackbar.setTextColor(ContextCompat.getColor(this, color.ForceWhite));
                    snackbar.setAction(string.text_troubleshoot, new GamepadDialogClickListener(this, 0));
                    snackbar.show();
            }
        }

        // Check Gamepad Device and Input Device
        if (gamepadAvailable && event.getDeviceId() > -1) {
            // Same name filter as for motion, applied only to events with a real device ID, so -1
            // events pass on to the source check.
            String inputName = gamepadInput.getName();
            GamepadCore target = GamepadAdminList.INSTANCE.getDefaultGamepad();
            String targetName = target == null ? null : target.deviceName;

            if (!StringsKt.equals(inputName, targetName == null ? "" : targetName, false)) {
                GamepadCore current = GamepadAdminList.INSTANCE.getDefaultGamepad();
                String info = "dispatchKeyEvent: Not Matched! - Input " + gamepadInput.getName()
                        + " != target " + (current != null ? current.deviceName : null);
                FirebaseCrashlytics.getInstance().log("INFO: " + "TestGamepadActivity" + ": " + info);
                return false;
            }
        }

        // Keys from non-gamepad sources stop here without reaching super.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) {
            return false;
        }
        showGamepadLayout();
        // Anything other than ACTION_UP counts as pressed, including repeats from a held key.
        boolean isPressed = event.getAction() != KeyEvent.ACTION_UP;

        // Short haptic feedback on the input device while a button is pressed.
        vibrateGlobally: {
            // The labelled block takes the first path that fits: on API 31+, a VibratorManager
            // with at least one vibrator; then the single Vibrator on API 26+; then the legacy
            // call. A release never vibrates, and API 31+ devices with no manager vibrators fall
            // through to the single-Vibrator checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (gamepadInput.getVibratorManager().getVibratorIds().length != 0) {
                    if (isPressed) {
                        gamepadInput.getVibratorManager().vibrate(
                                CombinedVibration.createParallel(
                                        VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE)));
                        break vibrateGlobally;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (gamepadInput.getVibrator().hasVibrator()) {
                    if (isPressed) {
                        gamepadInput.getVibrator().vibrate(
                                VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                        break vibrateGlobally;
                    }
                }
            }

            if (gamepadInput.getVibrator().hasVibrator() && isPressed) {
                // Legacy 10 ms buzz without amplitude control.
                gamepadInput.getVibrator().vibrate(10);
            }
        }

        // These keys return false without calling super, so they are not drawn and never reach the
        // views or the default back handling; the D-pad is drawn from the hat axes in
        // dispatchGenericMotionEvent.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                // --- D-Pad ---
                return false;

            // Each face, shoulder and trigger key swaps its view's background between the pressed
            // and idle drawables given here.
            case KeyEvent.KEYCODE_BUTTON_A: // A
                setKeyState(iconA, drawable.shape_circle_background_worked, drawable.shape_circle_background, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_B: // B
                setKeyState(iconB, drawable.shape_circle_background_worked, drawable.shape_circle_background, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_X: // X
                setKeyState(iconX, drawable.shape_circle_background_worked, drawable.shape_circle_background, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_Y: // Y
                setKeyState(iconY, drawable.shape_circle_background_worked, drawable.shape_circle_background, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_L1: // LB
                setKeyState(iconLB, drawable.shape_button_bg_lb_worked, drawable.shape_button_bg_lb, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_R1: // RB
                setKeyState(iconRB, drawable.shape_button_bg_rb_worked, drawable.shape_button_bg_rb, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_L2: // LT
                setKeyState(iconLT, drawable.shape_button_bg_lt_worked, drawable.shape_button_bg_lt, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_R2: // RT
                setKeyState(iconRT, drawable.shape_button_bg_rt_worked, drawable.shape_button_bg_rt, null, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_START: // START
                // START and SELECT also recolour their text labels while pressed.
                setKeyState(iconStart, drawable.shape_button_bg_start_worked, drawable.shape_button_bg_start, textStart, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT: // SELECT
                setKeyState(iconSelect, drawable.shape_button_bg_select_worked, drawable.shape_button_bg_select, textSelect, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: // L3
                // L3 and R3 highlight the stick's background ring and its label rather than an
                // icon.
                setKeyState(backgroundLS, drawable.ic_stick_target_line_highright, drawable.ic_stick_target_line, textLS, isPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: // R3
                setKeyState(backgroundRS, drawable.ic_stick_target_line_highright, drawable.ic_stick_target_line, textRS, isPressed);
                break;
            // Other gamepad keys only get the rumble and fall through to super.
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called when a touch event is received.
     * Touches coming from the default gamepad itself switch it to its touch mode and are not dispatched.
     *
     * @param event The touch event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch whose device name equals the default gamepad's calls setModeOne and is swallowed
        // before the views see it. With no default gamepad only a null name matches. Other
        // touches, and touches with no device, dispatch normally.
        if (event != null) {
            if (event.getDevice() == null) {
                return super.dispatchTouchEvent(event);
            }
            String name = event.getDevice().getName();
            GamepadCore target = GamepadAdminList.INSTANCE.getDefaultGamepad();
            if (Objects.equals(name, target == null ? null : target.deviceName)) {
                Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (gamepad != null) {
                    gamepad.setModeOne();
                }
                return false;
            }

        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called when the gamepad is connected.
     *
     * @param gamepadCore The gamepad core object.
     */
    @Override
    public void onConnected(GamepadCore gamepadCore) {
        // Only the connected gamepad whose description equals the current default's is handled.
        // DispatchTask runs through runOnUiThread, which posts it when the callback comes off the
        // UI thread.
        GamepadCore current = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (Objects.equals(current == null ? null : current.description, gamepadCore.description)) {
            runOnUiThread(new DispatchTask(this, gamepadCore));
        }
    }

    /**
     * Logs the battery level of the gamepad.
     *
     * @param gamepadCore gamepad object.
     * @param value       battery value.
     */
    @Override
    public void onBatteryChanged(GamepadCore gamepadCore, float value) {
        // Only records a breadcrumb with both battery readings; nothing on screen changes here.
        String msg = "getBatteryPercent: Battery: " + gamepadCore.getBattery() + " / value: " + value;
        FirebaseCrashlytics.getInstance().log("INFO: " + "TestGamepadActivity" + ": " + msg);
    }

    /**
     * Called when the battery level changes.
     *
     * @param batteryLevel The battery level.
     */
    @Override
    public void onBatteryLevel(int batteryLevel) {
        // Handed to the UI thread as an EventTask carrying the level and this activity.
        runOnUiThread(new EventTask(batteryLevel, this));
    }

    /**
     * Called with the touch-mode data of the gamepad.
     *
     * @param byteArray The data bytes.
     */
    @Override
    public void onData(final byte[] byteArray) {
        // Button bits of the current data, read as an unsigned 16-bit value.
        final int data = ((byteArray[0] & 0xFF) << 8) + (byteArray[1] & 0xFF);

        // Runs once per frame on the main dispatcher. It compares the frame with touchBytes region
        // by region and posts a UI task only for the regions that changed.
        final class TouchEventTask extends SuspendLambda implements Function2<Object, Object, Object> {
            @Override
            public Object invoke(Object receiver, Object continuation) {
                TouchEventTask task = new TouchEventTask((Continuation) continuation);
                task.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }

            @Override
            public final Object invokeSuspend(Object result) {
                ResultKt.throwOnFailure(result);
                // Button bits of the previous data, read as an unsigned 16-bit value.
                final int touchMask = ((touchBytes[0] & 0xFF) << 8) + (touchBytes[1] & 0xFF);
                // While the view in backgroundLS does not have the target_touch_ls_bg ID, every
                // frame posts GamepadViewUpdater with argument 1.
                if (backgroundLS.getId() != id.target_touch_ls_bg) {
                    TestGamepadActivity.this.runOnUiThread(new GamepadViewUpdater(TestGamepadActivity.this, 1));
                }

                // A change in bytes 3-4 posts DispatchTask with the whole frame.
                if (byteArray[3] != touchBytes[3] || byteArray[4] != touchBytes[4]) {
                    TestGamepadActivity.this.runOnUiThread(new DispatchTask(TestGamepadActivity.this, byteArray));
                }

                // A change in bytes 5-6 posts TaskRunnable with the whole frame.
                if (byteArray[5] != touchBytes[5] || byteArray[6] != touchBytes[6]) {
                    TestGamepadActivity.this.runOnUiThread(new TaskRunnable(TestGamepadActivity.this, byteArray));
                }

                // A change in the 16-bit button word (bytes 0-1) or in byte 2 posts
                // GamepadIconRefresher with the word and the frame.
                if (touchMask != data || touchBytes[2] != byteArray[2]) {
                    TestGamepadActivity.this.runOnUiThread(new GamepadIconRefresher(TestGamepadActivity.this, data, byteArray));
                }

                Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (gamepad != null) {
                    // Bit 64 of the button word drives the left motor and bit 128 the right, each
                    // full or off; bytes 0x01, 0xC0 give 448, which has both bits, so the result
                    // is (255, 255).
                    gamepad.setVibration((data & 64) == 64 ? 255 : 0, (data & 128) == 128 ? 255 : 0);
                }

                // Saved last, so every comparison above used the previous frame; byteArray must
                // hold at least 7 bytes. A frame whose task is cancelled before running is never
                // saved, and the next one is compared with the last processed frame.
                System.arraycopy(byteArray, 0, touchBytes, 0, touchBytes.length);

                return Unit.INSTANCE;
            }

            public TouchEventTask(Continuation continuation) {
                super(2, continuation);
            }

            @Override
            public final Continuation create(Object value, Continuation continuation) {
                // Each launch gets its own instance bound to the launching continuation.
                return new TouchEventTask(continuation);
            }
        }

        // Main (not immediate) posts the task. scope() cancels the previous frame's task if it has
        // not started, so under load only the newest pending frame is processed.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scope().plus(Dispatchers.getMain())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TouchEventTask(null));
    }

    @Override
    public void onDisconnected(GamepadCore gamepadCore) {
    }

    @Override
    public void onDataReceived(GamepadCore gamepadCore, byte[] data) {
        // Delegates to the interface's default argument check; no frame data is handled here.
        GamepadCallbacks.CallbacksDefaults.checkArguments(this, gamepadCore, data);
    }

    @Override
    public void onTouchData(byte[] byteArray) {
    }

    @Override
    public void onLog(int priority, String tag, String message) {
        AppLogger.logByPriority(priority, tag, message);
        // Any log message containing CMD_CHECK_MODE posts GamepadViewUpdater with argument 0 to
        // the UI thread.
        if (message.contains("CMD_CHECK_MODE")) {
            runOnUiThread(new GamepadViewUpdater(this, 0));
        }
    }

    // endregion

    /**
     * Updates a stick of the touch layout from its raw data bytes.
     * Each axis byte is read as an unsigned value.
     *
     * @param activity   The activity holding the views.
     * @param title      The title of the stick.
     * @param targetIcon The ImageView representing the stick's position.
     * @param textView   The TextView displaying the stick's direction.
     * @param horizontal The horizontal axis byte.
     * @param vertical   The vertical axis byte.
     */
    public static final void updateTouchStick(TestGamepadActivity activity, String title, ImageView targetIcon,
                                              TextView textView, byte horizontal, byte vertical) {
        // Adding 256 to a negative byte gives its unsigned value; for example, -1 becomes 255 and
        // -128 becomes 128.
        int valueX = horizontal < 0 ? horizontal + 256 : horizontal;
        int valueY = vertical < 0 ? vertical + 256 : vertical;
        // The offset from 127 is scaled by the width of backgroundLS on both axes; with width 200,
        // value 255 moves about +100 px and 0 about -100 px.
        targetIcon.setTranslationX((valueX - 127) / 255.0F * activity.backgroundLS.getWidth());
        targetIcon.setTranslationY((valueY - 127) / 255.0F * activity.backgroundLS.getWidth());

        String dirX;
        // The text uses 128 as centre: 0 reads "◀ 1.00", 64 reads "◀ 0.50", 255 reads "▶ 1.00",
        // and exactly 128 leaves that axis blank.
        if (valueX >= 0 && valueX < 128) {
            dirX = String.format("◀ %.2f", (128 - valueX) / 128.0F);
        } else if (129 <= valueX && valueX < 256) {
            dirX = String.format("▶ %.2f", (valueX - 128) / 127.0F);
        } else {
            dirX = "";
        }

        String dirY;
        if (valueY >= 0 && valueY < 128) {
            dirY = String.format("▲ %.2f", (128 - valueY) / 128.0F);
        } else if (129 <= valueY && valueY < 256) {
            dirY = String.format("▼ %.2f", (valueY - 128) / 127.0F);
        } else {
            dirY = "";
        }

        String result;
        // Blank parts are dropped, so a one-axis push shows only that direction and two blanks
        // show Center.
        if (StringsKt.isBlank(dirX) && StringsKt.isBlank(dirY)) {
            result = String.format("%s\nCenter", title);
        } else if (StringsKt.isBlank(dirX)) {
            result = String.format("%s\n%s", title, dirY);
        } else if (StringsKt.isBlank(dirY)) {
            result = String.format("%s\n%s", title, dirX);
        } else {
            result = String.format("%s\n%s, %s", title, dirX, dirY);
        }
        textView.setText(result);
    }

    /**
     * Sets the state of a key (button) on the UI.
     *
     * @param imageView  The ImageView representing the key.
     * @param background The background drawable resource ID while the key is pressed.
     * @param iconImage  The background drawable resource ID while the key is released.
     * @param flagText   A TextView that displays the key's text, or null.
     * @param active     A boolean indicating whether the key is pressed.
     */
    public final void setKeyState(ImageView imageView, int background, int iconImage, TextView flagText, boolean active) {
        // Pressed uses the first drawable with accent text colour; released restores the idle
        // drawable with primary text colour.
        if (active) {
            imageView.setBackground(ContextCompat.getDrawable(this, background));
            if (flagText != null) {
                flagText.setTextColor(ContextCompat.getColor(this, color.colorAccent));
            }
        } else {
            imageView.setBackground(ContextCompat.getDrawable(this, iconImage));
            if (flagText != null) {
                flagText.setTextColor(ContextCompat.getColor(this, color.textColorPrimary));
            }
        }
    }

    /**
     * Checks if a float value is close enough to zero to be considered zero.
     *
     * @param value The float value to check.
     * @return True if the value is near zero, false otherwise.
     */
    public final boolean isNearZero(float value) {
        // The range is symmetric around 0. Drift under 0.004 in either direction is hidden.
        return Math.abs(value) < 0.004;
    }

    /**
     * Updates the progress and percentage text for a trigger (LT/RT).
     *
     * @param progressBar The ProgressBar to update.
     * @param percentText The TextView displaying the percentage.
     * @param percent     The trigger value, from 0 to 1.
     * @return The original trigger value.
     */
    public final float setTriggerProgress(ProgressBar progressBar, TextView percentText, float percent) {
        // Progress is set on a 0..1000 scale and the label as a whole percent; for example, 0.456
        // gives progress 456 and "46%".
        progressBar.setProgress(MathKt.roundToInt(1000 * percent));
        percentText.setText(MathKt.roundToInt(100 * percent) + "%");
        return percent;
    }

    /**
     * Updates the position and text of an analog stick on the UI.
     *
     * @param title      The title of the stick (e.g., "L-Stick").
     * @param targetIcon The ImageView representing the stick's position.
     * @param textView   The TextView displaying the stick's coordinates.
     * @param horizontal The horizontal axis value.
     * @param vertical   The vertical axis value.
     */
    public final void updateStick(String title, ImageView targetIcon, TextView textView, float horizontal, float vertical) {
        // Axis values -1..1 move up to half the left background's width either way; with width
        // 200, horizontal 0.5 gives 50 px. The right stick is scaled by the left background as
        // well.
        targetIcon.setTranslationX((backgroundLS.getWidth() * horizontal) / 2f);
        targetIcon.setTranslationY((backgroundLS.getWidth() * vertical) / 2f);

        String dirX = "";
        // Values inside isNearZero show no direction; otherwise the sign picks the arrow and the
        // magnitude prints with two decimals, so -0.25 gives "◀ 0.25".
        if (!isNearZero(horizontal)) {
            if (horizontal < 0) {
                dirX = String.format("◀ %.2f", Math.abs(horizontal));
            } else if (horizontal > 0) {
                dirX = String.format("▶ %.2f", Math.abs(horizontal));
            } else {
                // Reached only for NaN, which fails the near-zero test yet is neither below nor
                // above 0.
                dirX = String.format("%+.2f", horizontal);
            }
        }

        String dirY = "";
        if (!isNearZero(vertical)) {
            if (vertical < 0) {
                dirY = String.format("▲ %.2f", Math.abs(vertical));
            } else if (vertical > 0) {
                dirY = String.format("▼ %.2f", Math.abs(vertical));
            } else {
                dirY = String.format("%+.2f", vertical);
            }
        }

        String result = "";
        // Same combining rule as updateTouchStick.
        if (StringsKt.isBlank(dirX) && StringsKt.isBlank(dirY)) {
            result = String.format("%s\nCenter", title);
        } else if (StringsKt.isBlank(dirX)) {
            result = String.format("%s\n%s", title, dirY);
        } else if (StringsKt.isBlank(dirY)) {
            result = String.format("%s\n%s", title, dirX);
        } else {
            result = String.format("%s\n%s, %s", title, dirX, dirY);
        }
        textView.setText(result);
    }

    /**
     * Creates and returns a new job, canceling the existing one.
     *
     * @return The new job.
     */
    public final synchronized CompletableJob scope() {
        // Synchronized so two callers cannot both replace the job. Tasks on the old job are
        // cancelled before the new job is handed out.
        scope.cancel((CancellationException) null);
        scope = JobKt.Job(null);
        return scope;
    }

    /**
     * Resets the state of the activity, cancelling jobs and stopping vibrations.
     */
    public final void resetState() {
        // Cancels pending tasks without making a new job, then zeroes rumble on the default
        // gamepad.
        scope.cancel((CancellationException) null);

        Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (gamepad != null) {
            gamepad.setVibration(0, 0);
        }

        GamepadCore gamepadCore = GamepadAdminList.INSTANCE.getDefaultGamepad();
        // Status 5 is the state updateMode handles with the touch layout, so leaving the screen
        // from it sends setModeTwo.
        if (gamepadCore != null && gamepadCore.status == 5) {
            Gamepad mode = GamepadAdminList.INSTANCE.getDefaultGamepad();
            if (mode != null) {
                mode.setModeTwo();
            }
        }
    }

    /**
     * Updates the activity layout based on the gamepad's mode.
     *
     * @param mode The gamepad's current mode.
     */
    public final void updateMode(byte mode) {
        Log.i("TestGamepadActivity", "settingUI: MODE: " + mode);
        // Status 0 only asks the gamepad to checkMode and leaves the layout unchanged.
        if (mode == 0) {
            Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
            if (gamepad != null) {
                gamepad.checkMode();
            }
        } else if (mode == 1 || mode == 2 || mode == 7) {
            showGamepadLayout();
        } else if (mode == 5) {
            // For status 5, a Bluetooth link shows the touch layout and sends setModeOne; a USB
            // link sends status command 1 and keeps the current layout.
            GamepadCore gamepadCore = GamepadAdminList.INSTANCE.getDefaultGamepad();
            if (gamepadCore != null && gamepadCore.isBluetoothConnected()) {
                showTouchLayout();
                Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (gamepad != null) {
                    gamepad.setModeOne();
                }

            } else {
                GamepadCore usbGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (usbGamepad != null && usbGamepad.isUsbConnected()) {
                    Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (gamepad != null) {
                        gamepad.sendStatusCommand((byte) 1);
                    }
                }
            }
        } else {
            // Any other status falls back on the Android input device behind the default gamepad.
            GamepadCore gamepadCore = GamepadAdminList.INSTANCE.getDefaultGamepad();
            if (gamepadCore != null) {
                int deviceId = gamepadCore.getDeviceId();
                Map<String, Object> extraMap = null;
                String msg;

                // A negative device ID shows the virtual-device snackbar, then reports Unknown
                // Gamepad ID with the gamepad's info map, but only when tracking is enabled.
                if (deviceId < 0) {
                    Snackbar snackbar = Snackbar.make(
                            layoutGamepad,
                            string.text_error_detect_virtual_device,
                            Snackbar.LENGTH_SHORT
                    );
                    snackbar.setTextColor(ContextCompat.getColor(this, color.ForceWhite));
                    snackbar.show();
                    msg = "Unknown Gamepad ID";
                    Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (gamepad != null) {
                        extraMap = gamepad.toInfoMap();
                    }
                    if (!AppLogger.trackingEnabled) {
                        return;
                    }
                } else {
                    InputDevice device = InputDevice.getDevice(deviceId);
                    boolean handled;
                    if (device != null) {
                        // The source bits choose the layout: button class shows the gamepad layout
                        // and touchscreen the touch layout, with button class tested first. A
                        // source of 0 or any other value is only reported.
                        int source = device.getSources();
                        if (source == 0) {
                            String sourceMsg = "Source is 0";
                            Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                            Map<String, Object> sourceMap = gamepad == null ? null : gamepad.toInfoMap();
                            if (AppLogger.trackingEnabled) {
                                ChannelIO.track(sourceMsg, sourceMap);
                            }
                        } else if ((source & InputDevice.SOURCE_CLASS_BUTTON) == InputDevice.SOURCE_CLASS_BUTTON) {
                            showGamepadLayout();
                        } else if ((source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                            showTouchLayout();
                        } else {
                            String msg2 = "Unknown Source: " + source;
                            Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                            Map<String, Object> sourceMap = gamepad == null ? null : gamepad.toInfoMap();
                            if (AppLogger.trackingEnabled) {
                                ChannelIO.track(msg2, sourceMap);
                            }
                        }
                        // Every device that is found returns here, reported or not; only a missing
                        // device goes on to Not Found Gamepad.
                        handled = true;
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        return;
                    }
                    msg = "Not Found Gamepad";
                    Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (gamepad != null) {
                        extraMap = gamepad.toInfoMap();
                    }
                    if (!AppLogger.trackingEnabled) {
                        return;
                    }
                }
                // Reached only with tracking enabled; extraMap stays null when there is no default
                // gamepad.
                ChannelIO.track(msg, extraMap);
            }
        }
    }

    /**
     * Sets the visibility and points every view field at the gamepad layout; callers run it before
     * drawing so updates land on visible views.
     */
    public final void showGamepadLayout() {
        layoutGamepad.setVisibility(View.VISIBLE);
        layoutTouch.setVisibility(View.GONE);
        iconLT = findViewById(id.imageLT);
        iconRT = findViewById(id.imageRT);
        progressLT = findViewById(id.progressBarLT);
        progressRT = findViewById(id.progressBarRT);
        valueLT = findViewById(id.valueLT);
        valueRT = findViewById(id.valueRT);
        iconA = (ImageView) findViewById(id.imageA);
        iconB = (ImageView) findViewById(id.imageB);
        iconX = (ImageView) findViewById(id.imageX);
        iconY = (ImageView) findViewById(id.imageY);
        iconLB = (ImageView) findViewById(id.imageLB);
        iconRB = (ImageView) findViewById(id.imageRB);
        iconSelect = (ImageView) findViewById(id.imageSelect);
        iconStart = (ImageView) findViewById(id.imageStart);
        textSelect = (TextView) findViewById(id.textView_select);
        textStart = (TextView) findViewById(id.textView_start);
        backgroundLS = (ImageView) findViewById(id.target_ls_bg);
        backgroundRS = (ImageView) findViewById(id.target_rs_bg);
        targetLS = (ImageView) findViewById(id.target_ls);
        targetRS = (ImageView) findViewById(id.target_rs);
        textLS = (TextView) findViewById(id.textViewLS);
        textRS = (TextView) findViewById(id.textViewRS);
        iconDPAD = (ImageView) findViewById(id.button_dpad_image);
        textDPAD = (TextView) findViewById(id.textViewDPAD);
    }

    /**
     * Points the view fields at the touch layout; progressLT, progressRT, valueLT and valueRT are
     * not reassigned and keep their gamepad-layout views.
     */
    public final void showTouchLayout() {
        layoutGamepad.setVisibility(View.GONE);
        layoutTouch.setVisibility(View.VISIBLE);
        iconA = (ImageView) findViewById(id.imageTouchA);
        iconB = (ImageView) findViewById(id.imageTouchB);
        iconX = (ImageView) findViewById(id.imageTouchX);
        iconY = (ImageView) findViewById(id.imageTouchY);
        iconLB = (ImageView) findViewById(id.imageTouchLB);
        iconLT = (ImageView) findViewById(id.imageTouchLT);
        iconRB = (ImageView) findViewById(id.imageTouchRB);
        iconRT = (ImageView) findViewById(id.imageTouchRT);
        iconDPAD = (ImageView) findViewById(id.button_dpad_image_touch);
        textDPAD = (TextView) findViewById(id.textViewTouchDPAD);

        backgroundLS = (ImageView) findViewById(id.imageButtonTouchLS);
        backgroundRS = (ImageView) findViewById(id.imageButtonTouchRS);
        targetLS = (ImageView) findViewById(id.imageStickTouchLS);
        targetRS = (ImageView) findViewById(id.imageStickTouchRS);
        textLS = (TextView) findViewById(id.textViewTouchLS);
        textRS = (TextView) findViewById(id.textViewTouchRS);

        iconStart = (ImageView) findViewById(id.imageTouchStart);
        iconSelect = (ImageView) findViewById(id.imageTouchSelect);
        textStart = (TextView) findViewById(id.textTouchStart);
        textSelect = (TextView) findViewById(id.textTouchSelect);
    }
}
