/*
 * Routes a touch-key bitmask, held in arg, to one of two screens when run() is called. Kind 0
 * updates the sixteen touch indicators on the key-mapping screen and detects a key that was held
 * past a threshold. Kind 1 repaints the gamepad test screen and starts a coroutine for the mask.
 * Both branches use one bit layout: bits 0 to 3 are A, B, X and Y, bits 4 to 7 are the bumpers and
 * triggers, bits 8 to 11 are the D-pad and bits 12 to 15 are the stick views. Kind 0 keeps state
 * between tasks in the activity's lastTouchKeys and lastTouchTime, so the order in which tasks for
 * that screen run decides the held-key timing. Kind 1 replaces the activity's job on every run.
 */
package app.mapping;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gamepad.ui.TouchKeyEventsCoroutine;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.tellaren.shaksapp.test.TestGamepadActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

/**
 * Runnable carrying a target object and an int argument; {@code kind} selects which callback runs.
 */
public final class EventTask implements Runnable {
    /**
     * Selects the branch in run(). Only the constructors set it, to 0 or 1 (kinds 2 to 5 are in library/). All three
     * fields are final, so a task can be posted or run more than once with the same effect.
     */
    public final int kind;
    /**
     * The screen the task acts on. run() casts it to KeyMappingActivity for kind 0 and to
     * TestGamepadActivity for kind 1. Each constructor fixes the matching type, so the casts line
     * up with kind.
     */
    public final Object target;
    /**
     * The touch-key bitmask, with one bit per control. run() tests single bits with (arg & bit) ==
     * bit, so bits above 15 change no view. They still reach the logs, the kind 0 change test and
     * the kind 1 coroutine.
     */
    public final int arg;

    /**
     * Builds a kind 1 task for the gamepad test screen. The int comes first here and the activity
     * second, the reverse of the other constructor.
     */
    public EventTask(int i, TestGamepadActivity test) {
        kind = 1;
        arg = i;
        target = test;
    }

    /**
     * Builds a kind 0 task for the key-mapping screen, using touchKey as the mask.
     */
    public EventTask(KeyMappingActivity activity, int touchKey) {
        kind = 0;
        target = activity;
        arg = touchKey;
    }

    @Override
    public void run() {
        // A kind other than 0 or 1 matches no case, so run() returns without doing anything.
        switch (kind) {
            // The key-mapping branch reads and writes fields on the activity directly. It
            // therefore needs the activity's views to be bound before the first task of this kind
            // runs.
            case 0:
                final KeyMappingActivity activity = (KeyMappingActivity) target;
                // touchesTag is the current mask. It is stored into lastTouchKeys only at the very
                // end, after the held check has used the previous value.
                final int touchesTag = arg;

                // Throws if target is null, before any view is read or any state changes.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Each lateinit view is copied into a local and checked. A null view throws
                // UninitializedPropertyAccessException, and the throw null after it only marks
                // that the path ends there. This pattern repeats for every view below.
                View view = activity.buttonReconnect;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonReconnect");
                    throw null;
                }
                // Every touch event hides the reconnect button.
                view.setVisibility(View.GONE);
                // Computed before lastTouchTime can be updated at the end. lastTouchTime only
                // moves when the mask changes, so this is the time since the mask last changed,
                // not the time since the previous event.
                long timeDistance = SystemClock.elapsedRealtime() - activity.lastTouchTime;
                ImageView imageView = activity.touchA;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchA");
                    throw null;
                }
                // Indicators light only while closeEventType is 0. Any other value turns all
                // sixteen off whatever the mask. Bit 0 (value 1) drives A here. For example, mask
                // 3 lights A and B and turns the other fourteen off.
                activity.setTouchActive(imageView, activity.closeEventType == 0 && (touchesTag & 1) == 1);
                ImageView imageView2 = activity.touchB;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchB");
                    throw null;
                }
                // Bit 1 (value 2) drives B. Every indicator is set on each event, so a released
                // key turns off in the same pass.
                activity.setTouchActive(imageView2, activity.closeEventType == 0 && (touchesTag & 2) == 2);
                ImageView imageView3 = activity.touchX;
                if (imageView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchX");
                    throw null;
                }
                // Bits 2 and 3 (values 4 and 8) drive X and Y.
                activity.setTouchActive(imageView3, activity.closeEventType == 0 && (touchesTag & 4) == 4);
                ImageView imageView4 = activity.touchY;
                if (imageView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchY");
                    throw null;
                }
                activity.setTouchActive(imageView4, activity.closeEventType == 0 && (touchesTag & 8) == 8);
                ImageView imageView5 = activity.touchLBumper;
                if (imageView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchLBumper");
                    throw null;
                }
                // Bits 4 and 5 (values 16 and 32) drive the left and right bumpers, and bits 6 and
                // 7 (values 64 and 128) drive the triggers below.
                activity.setTouchActive(imageView5, activity.closeEventType == 0 && (touchesTag & 16) == 16);
                ImageView imageView6 = activity.touchRBumper;
                if (imageView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchRBumper");
                    throw null;
                }
                activity.setTouchActive(imageView6, activity.closeEventType == 0 && (touchesTag & 32) == 32);
                ImageView imageView7 = activity.touchLTrigger;
                if (imageView7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchLTrigger");
                    throw null;
                }
                activity.setTouchActive(imageView7, activity.closeEventType == 0 && (touchesTag & 64) == 64);
                ImageView imageView8 = activity.touchRTrigger;
                if (imageView8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchRTrigger");
                    throw null;
                }
                activity.setTouchActive(imageView8, activity.closeEventType == 0 && (touchesTag & 128) == 128);
                ImageView imageView9 = activity.touchDpadUp;
                if (imageView9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchDpadUp");
                    throw null;
                }
                // Bits 8 to 11 (values 256, 512, 1024 and 2048) drive the four D-pad views
                // independently. A diagonal such as 1280 lights both left and up.
                activity.setTouchActive(imageView9, activity.closeEventType == 0 && (touchesTag & 256) == 256);
                ImageView imageView10 = activity.touchDpadDown;
                if (imageView10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchDpadDown");
                    throw null;
                }
                activity.setTouchActive(imageView10, activity.closeEventType == 0 && (touchesTag & 512) == 512);
                ImageView imageView11 = activity.touchDpadLeft;
                if (imageView11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchDpadLeft");
                    throw null;
                }
                activity.setTouchActive(imageView11, activity.closeEventType == 0 && (touchesTag & 1024) == 1024);
                ImageView imageView12 = activity.touchDpadRight;
                if (imageView12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchDpadRight");
                    throw null;
                }
                activity.setTouchActive(imageView12, activity.closeEventType == 0 && (touchesTag & 2048) == 2048);
                ImageView imageView13 = activity.touchClickLeft;
                if (imageView13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchClickLeft");
                    throw null;
                }
                // Bits 12 and 13 (values 4096 and 8192) drive touchClickLeft and touchClickRight.
                activity.setTouchActive(imageView13, activity.closeEventType == 0 && (touchesTag & 4096) == 4096);
                ImageView imageView14 = activity.touchClickRight;
                if (imageView14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchClickRight");
                    throw null;
                }
                activity.setTouchActive(imageView14, activity.closeEventType == 0 && (touchesTag & 8192) == 8192);
                ImageView imageView15 = activity.touchStickLeft;
                if (imageView15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchStickLeft");
                    throw null;
                }
                // Bits 14 and 15 (values 16384 and 32768) drive the two stick views, the last
                // indicators set before logging.
                activity.setTouchActive(imageView15, activity.closeEventType == 0 && (touchesTag & 16384) == 16384);
                ImageView imageView16 = activity.touchStickRight;
                if (imageView16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchStickRight");
                    throw null;
                }
                activity.setTouchActive(imageView16, activity.closeEventType == 0 && (touchesTag & 32768) == 32768);
                // Checks that radix 16 is within Kotlin's allowed range of 2 to 36 before
                // formatting, so it cannot throw here.
                CharsKt.checkRadix(16);
                // Hex makes the set bits easy to read in the log. For example, touchesTag 4100
                // (bits 2 and 12) formats as 1004.
                String hexString = Integer.toString(touchesTag, 16);
                // The message carries the mask, the close state and timeDistance, which is the
                // value the held check below compares with holdThreshold.
                String message = "getTouchKeyEvents: " + hexString + " closeEventType: " + activity.closeEventType + " TimeDistance: " + timeDistance;
                Intrinsics.checkNotNullParameter(message, "msg");
                // Adds a breadcrumb line to the Crashlytics log with a fixed screen prefix. It is
                // written on every event, whatever the held check decides.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: KeyMappingActivity: " + message);
                // The previously held key has been held longer than the threshold
                if (activity.closeEventType == 0 && timeDistance > activity.holdThreshold) {
                    // closing is the mask from the previous event, not this one. The held action
                    // therefore goes to the key that stayed down past holdThreshold. Only a mask
                    // with exactly one bit set matches a branch; a combination such as 5 (A with
                    // X), or 0, matches none and nothing fires.
                    int closing = activity.lastTouchKeys;
                    // Example: lastTouchKeys 4, lastTouchTime 1000 ms, this event at 1600 ms and
                    // holdThreshold 500 give timeDistance 600, so onButtonHeld(touchX) runs. If
                    // the mask stays 4, lastTouchTime does not move, so every later event with
                    // that mask fires onButtonHeld again. Value 1 (A) is handled in the outer else
                    // branch.
                    if (closing != 1) {
                        // Value 2 (B) is also handled outside the switch, in the else branch
                        // further down.
                        if (closing != 2) {
                            // Values 4 through 32768 each name one view, and each case ends in
                            // break. A value with no case leaves the switch without any action.
                            switch (closing) {
                                case 4:
                                    ImageView imageView17 = activity.touchX;
                                    if (imageView17 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchX");
                                        throw null;
                                    } else {
                                        // onButtonHeld gets the view, not the bit value, so the
                                        // view found here decides which control the held action
                                        // applies to.
                                        activity.onButtonHeld(imageView17);
                                        break;
                                    }
                                case 8:
                                    ImageView imageView18 = activity.touchY;
                                    if (imageView18 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchY");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView18);
                                        break;
                                    }
                                case 16:
                                    ImageView imageView19 = activity.touchLBumper;
                                    if (imageView19 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchLBumper");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView19);
                                        break;
                                    }
                                case 32:
                                    ImageView imageView20 = activity.touchRBumper;
                                    if (imageView20 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchRBumper");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView20);
                                        break;
                                    }
                                case 64:
                                    ImageView imageView21 = activity.touchLTrigger;
                                    if (imageView21 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchLTrigger");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView21);
                                        break;
                                    }
                                case 128:
                                    ImageView imageView22 = activity.touchRTrigger;
                                    if (imageView22 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchRTrigger");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView22);
                                        break;
                                    }
                                case 256:
                                    ImageView imageView23 = activity.touchDpadUp;
                                    if (imageView23 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchDpadUp");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView23);
                                        break;
                                    }
                                case 512:
                                    ImageView imageView24 = activity.touchDpadDown;
                                    if (imageView24 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchDpadDown");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView24);
                                        break;
                                    }
                                case 1024:
                                    ImageView imageView25 = activity.touchDpadLeft;
                                    if (imageView25 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchDpadLeft");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView25);
                                        break;
                                    }
                                case 2048:
                                    ImageView imageView26 = activity.touchDpadRight;
                                    if (imageView26 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchDpadRight");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView26);
                                        break;
                                    }
                                case 4096:
                                    ImageView imageView27 = activity.touchClickLeft;
                                    if (imageView27 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchClickLeft");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView27);
                                        break;
                                    }
                                case 8192:
                                    ImageView imageView28 = activity.touchClickRight;
                                    if (imageView28 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchClickRight");
                                        throw null;
                                    } else {
                                        activity.onButtonHeld(imageView28);
                                        break;
                                    }
                                // Bits 14 and 15 go to onStickHeld rather than onButtonHeld. Bits
                                // 12 and 13 (4096 and 8192) above still use onButtonHeld.
                                case 16384:
                                    ImageView imageView29 = activity.touchStickLeft;
                                    if (imageView29 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchStickLeft");
                                        throw null;
                                    } else {
                                        activity.onStickHeld(imageView29);
                                        break;
                                    }
                                case 32768:
                                    ImageView imageView30 = activity.touchStickRight;
                                    if (imageView30 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("touchStickRight");
                                        throw null;
                                    } else {
                                        activity.onStickHeld(imageView30);
                                        break;
                                    }
                            }
                        } else {
                            ImageView imageView31 = activity.touchB;
                            if (imageView31 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("touchB");
                                throw null;
                            } else {
                                activity.onButtonHeld(imageView31);
                            }
                        }
                    } else {
                        ImageView imageView32 = activity.touchA;
                        if (imageView32 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("touchA");
                            throw null;
                        } else {
                            activity.onButtonHeld(imageView32);
                        }
                    }
                }
                // lastTouchTime moves only when the mask changes, so it marks when the current
                // mask began. A repeated identical mask keeps the old start, and timeDistance
                // keeps growing.
                if (touchesTag != activity.lastTouchKeys) {
                    activity.lastTouchTime = SystemClock.elapsedRealtime();
                }
                // Stored after the held check so the next task compares against this event. If
                // these steps were swapped, the held check would see the current mask instead of
                // the previous one.
                activity.lastTouchKeys = touchesTag;
                return;
            // The gamepad test branch. It shows the pressed state of each control on the test
            // screen, hands the mask to a coroutine, and finally shows the D-pad direction as an
            // icon and a label.
            case 1:
                int touchKey = this.arg;
                final TestGamepadActivity activity2 = (TestGamepadActivity) target;
                // Throws if target is null, before any logging or job change.
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // Unlike the kind 0 log, the mask is logged in decimal here, so 4100 appears as
                // 4100 rather than 1004.
                String logMessage = Intrinsics.stringPlus("getTouchKeyEvents: ", touchKey);
                Intrinsics.checkNotNullParameter(logMessage, "msg");
                // Written before the job is replaced and before any view is read, so the
                // breadcrumb is recorded even if an unbound view throws later.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: " + logMessage);

                // The current job is cancelled and the field is then replaced with a new one. This
                // happens on every event, before the coroutine below is launched.
                activity2.scope.cancel((java.util.concurrent.CancellationException) null);
                // The fresh Job backs the scope of the coroutine launched below. That coroutine
                // therefore belongs only to this event and is cancelled when the next event runs.
                activity2.scope = kotlinx.coroutines.JobKt.Job(null);

                View touchLayout = activity2.layoutTouch;
                if (touchLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutTouch");
                    throw null;
                }
                // 0 is View.VISIBLE, so showTouchLayout runs only while the layout is hidden or
                // gone, not on every event.
                if (touchLayout.getVisibility() != 0) {
                    activity2.showTouchLayout();
                }

                // Every view below goes through the same sequence: read, null check, then
                // setKeyState with the pressed drawable, the plain drawable, a null fourth
                // argument and the bit test.
                ImageView buttonView = activity2.backgroundLS;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backgroundLS");
                    throw null;
                }
                // Here bits 12 and 13 drive the LS and RS backgrounds, and bits 14 and 15 drive
                // the LS and RS targets. For each view, setKeyState gets the "worked" drawable,
                // the plain drawable and the bit test.
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 4096) == 4096);
                buttonView = activity2.backgroundRS;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backgroundRS");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 8192) == 8192);
                buttonView = activity2.targetLS;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetLS");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 16384) == 16384);
                buttonView = activity2.targetRS;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetRS");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 32768) == 32768);
                // Bits 0 to 3 (values 1, 2, 4 and 8) drive the A, B, X and Y icons. These reuse
                // the circle drawables of the stick views.
                buttonView = activity2.iconA;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconA");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 1) == 1);
                buttonView = activity2.iconB;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconB");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 2) == 2);
                buttonView = activity2.iconX;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconX");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 4) == 4);
                buttonView = activity2.iconY;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconY");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (touchKey & 8) == 8);
                // Bits 4 to 7 (values 16, 32, 64 and 128) drive LB, RB, LT and RT. Each has its
                // own pair of shaped drawables, so every one needs both a worked and a plain
                // resource.
                buttonView = activity2.iconLB;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconLB");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_button_bg_lb_worked, R.drawable.shape_button_bg_lb, null, (touchKey & 16) == 16);
                buttonView = activity2.iconRB;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconRB");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_button_bg_rb_worked, R.drawable.shape_button_bg_rb, null, (touchKey & 32) == 32);
                buttonView = activity2.iconLT;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconLT");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_button_bg_lt_worked, R.drawable.shape_button_bg_lt, null, (touchKey & 64) == 64);
                buttonView = activity2.iconRT;
                if (buttonView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconRT");
                    throw null;
                }
                activity2.setKeyState(buttonView, R.drawable.shape_button_bg_rt_worked, R.drawable.shape_button_bg_rt, null, (touchKey & 128) == 128);

                // Starts the coroutine on Dispatchers.Main.immediate, which runs it at once if
                // already on the main thread, within a scope built on the Job just created, using
                // default start. The block receives the full mask, including bits above 15.
                // Because that scope is cancelled at the start of the next event, the coroutine
                // runs at most until the next mask arrives.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(activity2.scope.plus(kotlinx.coroutines.Dispatchers.getMain().getImmediate())), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new TouchKeyEventsCoroutine(touchKey, null));

                // All three are set in every case, including default. That lets the single setText
                // after the switch compile and run for any mask.
                ImageView dpadIcon;
                TextView dpadText;
                int dpadTextRes;
                // Bits 8-11 hold the D-pad direction
                switch (touchKey & 3840) {
                    // Up alone (256): worked background, up arrow and the center-up label.
                    case 256:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        // Each direction case sets the worked background first, then reads
                        // iconDPAD again for the arrow image, then selects textDPAD. Only the
                        // image and the string differ between cases.
                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_up));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_center_up;
                        break;
                    // Down alone (512): down arrow and the center-down label.
                    case 512:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_down));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_center_down;
                        break;
                    // Left alone (1024): left arrow and the left-center label.
                    case 1024:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_left));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_left_center;
                        break;
                    // 1280 is left plus up (1024 + 256), shown as the left-up diagonal.
                    case 1280:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_left_up));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_left_up;
                        break;
                    // 1536 is left plus down (1024 + 512), shown as the left-down diagonal.
                    case 1536:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_left_down));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_left_down;
                        break;
                    // Right alone (2048): right arrow and the right-center label.
                    case 2048:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_right));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_right_center;
                        break;
                    // 2304 is right plus up (2048 + 256), shown as the right-up diagonal.
                    case 2304:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_right_up));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_right_up;
                        break;
                    // 2560 is right plus down (2048 + 512), shown as the right-down diagonal.
                    case 2560:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background_worked));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad_right_down));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_right_down;
                        break;
                    // Covers no direction (0) and every combination without a case, such as up
                    // with down (768), left with right (3072) or any three bits. All of these show
                    // the neutral D-pad icon, the plain background and the center label.
                    default:
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        // Only this branch restores the plain background. A release after a press
                        // therefore lands here and clears the worked look set by an earlier event.
                        dpadIcon.setBackground(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.shape_circle_background));
                        dpadIcon = activity2.iconDPAD;
                        if (dpadIcon == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }

                        dpadIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity2, R.drawable.ic_button_dpad));
                        dpadText = activity2.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }

                        dpadTextRes = R.string.text_dpad_center;
                        break;
                }

                // One call covers all nine outcomes, using the label chosen by the switch.
                dpadText.setText(dpadTextRes);
                return;
        }
    }
}
