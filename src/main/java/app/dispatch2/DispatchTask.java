/*
 * Wraps eleven deferred UI actions in one Runnable, selected by an integer kind that each
 * constructor fixes together with a target and an argument object. When run() is called, it
 * switches on kind, casts target and argument back to the types that constructor accepted, and
 * acts on an activity, a fragment or the default gamepad. The pairing of kind and types exists
 * only in the constructors and the switch, so both must change together. Several branches also
 * read the default gamepad from GamepadAdminList and change fields of the target screen.
 */
package app.dispatch2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.tellaren.shaksapp.test.TestGamepadActivity;
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;
import com.tellaren.shaksapp.ui.home.HomeFragment;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import app.listeners.ForceCloseDialogListener;
import app.listeners.NotMappingDialogListener;
import app.mapping.DialogClickListener;



/**
 * Every branch of run() returns or throws, so no case falls through into the next one.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). Only the constructors set it, to values 0 through 10, and it is
     * final, so a task always performs the same action.
     */
    public final int kind;
    /**
     * Holds the object the action works on, and its real type depends on kind. For kinds 1 and 3
     * it holds the String tag or the ObjectRef instead of the screen.
     */
    public final Object target;
    /**
     * A second input whose type also depends on kind. Both fields are set only through typed
     * constructors, so the casts in run() match what was stored.
     */
    public final Object argument;

    /**
     * Kind 0 shows the builder's dialog on the firmware screen unless one is already showing.
     */
    public DispatchTask(FirmwareUpdateActivity target, androidx.appcompat.app.AlertDialog.Builder argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 2 pushes a gamepad's capabilities into the option screen's two toggles.
     */
    public DispatchTask(GamepadOptionActivity target, Gamepad argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 4 finishes a key-mapping save, and the BooleanRef's value decides which result is
     * shown.
     */
    public DispatchTask(KeyMappingActivity target, Ref.BooleanRef argument) {
        this.kind = 4;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 5 refreshes battery and mode on the test screen from a GamepadCore.
     */
    public DispatchTask(TestGamepadActivity target, GamepadCore argument) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 6 redraws the left stick from a raw report. It shares its target type with kind 5 and
     * differs only in the argument type.
     */
    public DispatchTask(TestGamepadActivity target, byte[] bytes) {
        this.kind = 6;
        this.target = target;
        this.argument = bytes;
    }

    /**
     * Kind 7 shows an error dialog with the given message.
     */
    public DispatchTask(DashboardFragment target, String argument) {
        this.kind = 7;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 8 navigates from the home fragment to the hub destination, passing the bundle.
     */
    public DispatchTask(HomeFragment target, Bundle argument) {
        this.kind = 8;
        this.target = target;
        this.argument = argument;
    }

    /**
     * This is kind 10, although it is declared before kind 9. It asks for the overlay permission
     * on the hub.
     */
    public DispatchTask(navigation_hub target, FragmentActivity argument) {
        this.kind = 10;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 9 shows the connected gamepad's name and battery on the hub.
     */
    public DispatchTask(navigation_hub target, Gamepad argument) {
        this.kind = 9;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 1 stores the tag as target and the activity as argument, the reverse of most other
     * constructors.
     */
    public DispatchTask(String target, GamepadOptionActivity argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 3 stores the ObjectRef holding the hex string as target and the activity as argument.
     */
    public DispatchTask(Ref.ObjectRef target, KeyMappingActivity argument) {
        this.kind = 3;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Every branch except kind 6 calls Intrinsics.checkNotNullParameter, which throws
        // NullPointerException naming the value if it is null, so null inputs fail at the start of
        // run().
        switch (kind) {
            case 0: {
                FirmwareUpdateActivity activity = (FirmwareUpdateActivity) target;
                androidx.appcompat.app.AlertDialog.Builder builder = (androidx.appcompat.app.AlertDialog.Builder) argument;

                // showing stays 0 when no dialog exists yet, so a null dialog counts as not
                // showing.
                int showing;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(builder, "$builder");
                showing = 0;
                Dialog current = activity.dialog;
                if (current != null) {
                    if (current.isShowing()) {
                        showing = 1;
                    } else {
                        showing = 0;
                    }
                }

                // A new dialog is created and stored in activity.dialog only when none is visible,
                // so repeated runs while one is on screen add nothing.
                if (showing == 0) {
                    androidx.appcompat.app.AlertDialog created = builder.create();
                    activity.dialog = created;
                    if (created != null) {
                        created.show();
                        return;
                    }

                    return;
                }

                return;
            }
            case 1: {
                String tag = (String) target;
                GamepadOptionActivity activity = (GamepadOptionActivity) argument;
                Intrinsics.checkNotNullParameter(tag, "$tag");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Any tag other than "FIRMWARE" makes this branch do nothing.
                if (Intrinsics.areEqual(tag, "FIRMWARE")) {
                    // With no default gamepad, the toggles keep their current state.
                    Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (bta != null) {
                        bta.checkDeviceConfigs();
                        // supportsCalibration() checks fwMultiMapping, isFirmwareCurrent() fwCalibration.
                        activity.setMultiMappingEnabled(bta.supportsCalibration());
                        activity.setCalibrationEnabled(bta.isFirmwareCurrent());
                    }
                }
                return;
            }
            case 2: {
                GamepadOptionActivity activity = (GamepadOptionActivity) target;
                Gamepad gamepad = (Gamepad) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(gamepad, "$it");
                activity.setMultiMappingEnabled(gamepad.supportsCalibration());
                activity.setCalibrationEnabled(gamepad.isFirmwareCurrent());
                return;
            }
            case 3: {
                Ref.ObjectRef hexRef = (Ref.ObjectRef) target;
                KeyMappingActivity activity = (KeyMappingActivity) argument;
                Intrinsics.checkNotNullParameter(hexRef, "$string");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The log prints the full string, including the two leading characters that are
                // cut off below.
                Log.i("KeyMappingActivity", Intrinsics.stringPlus("log: ready to send data. -> ", hexRef.element));
                TextView monitor = activity.textMonitor;
                if (monitor == null) {
                    // throwUninitializedPropertyAccessException always throws, so the throw null
                    // after it is never reached. The same pattern guards every view field below.
                    Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                    throw null;
                } else {
                    monitor.setText(R.string.text_data_saving);
                    Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    if (bta != null) {
                        // The first two characters are dropped before parsing. A string shorter
                        // than two characters makes substring throw
                        // StringIndexOutOfBoundsException.
                        String s = ((String) hexRef.element).substring(2);
                        Intrinsics.checkNotNullExpressionValue(s, "this as java.lang.String).substring(startIndex)");
                        int len = s.length();
                        // This rounds up for odd lengths: a 3-digit string gives 3/2 + 3%2 = 2
                        // bytes.
                        byte[] data = new byte[len / 2 + len % 2];

                        // Parse the hex string two digits per byte
                        for (int j = 0; j < len; j += 2) {
                            // The high nibble is written first, so a last unpaired digit still
                            // fills its byte. For example, "A1F" gives byte 0 as 0xA1 and byte 1
                            // as 0xF0.
                            data[j / 2] = (byte) (Character.digit(s.charAt(j), 16) << 4);
                            int i = j + 1;
                            // The byte is rebuilt as high plus low nibble only when a partner
                            // digit exists. The (byte) cast wraps values above 127, so 0xA1 is
                            // stored as -95.
                            if (i < len) {
                                int high = Character.digit(s.charAt(j), 16) << 4;
                                data[j / 2] = (byte) (high + Character.digit(s.charAt(i), 16));
                            }
                        }

                        // Nothing is sent when no default gamepad exists, but the counter below
                        // still increments.
                        bta.sendRawBytes(data);
                    }

                    // sendCount counts runs of this branch, not successful sends.
                    activity.sendCount += 1;
                    return;
                }
            }
            case 4: {
                KeyMappingActivity activity = (KeyMappingActivity) target;
                Ref.BooleanRef request = (Ref.BooleanRef) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(request, "$isSave");
                FrameLayout menu = activity.cardMenu;
                if (menu == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardMenu");
                    throw null;
                } else {
                    // INVISIBLE hides the view but keeps its layout space.
                    menu.setVisibility(View.INVISIBLE);
                    TextView monitor = activity.textMonitor;
                    if (monitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                        throw null;
                    } else {
                        monitor.setVisibility(View.INVISIBLE);
                        // isSaving is cleared here, so a second run of this task takes the
                        // showSaveResult path instead.
                        if (activity.isSaving) {
                            activity.isSaving = false;
                            // The saved text is written only when the BooleanRef holds true.
                            // Otherwise the already hidden monitor keeps whatever text it had.
                            if (request.element) {
                                monitor = activity.textMonitor;
                                if (monitor == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                                    throw null;
                                }

                                monitor.setText(R.string.text_data_saved);
                            }

                            Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                            if (bta != null) {
                                bta.setModeTwo();
                            }

                            // saveTimer starts even when there is no default gamepad to switch
                            // mode.
                            activity.saveTimer.start();
                        } else {
                            activity.showSaveResult(request.element);
                        }

                        return;
                    }
                }
            }
            case 5: {
                TestGamepadActivity activity = (TestGamepadActivity) target;
                GamepadCore core = (GamepadCore) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(core, "$gamepadCore");
                ImageView batteryView = activity.battery;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("battery");
                    throw null;
                } else {
                    // batteryIcon maps the raw battery value to a drawable resource id.
                    batteryView.setImageResource(Gamepad.batteryIcon(core.getBattery()));
                    byte mode = core.status;
                    // A status of 0 asks the default gamepad to checkMode instead of updating the
                    // displayed mode. Any other status is shown directly.
                    if (mode == 0) {
                        Gamepad bta = GamepadAdminList.INSTANCE.getDefaultGamepad();
                        if (bta != null) {
                            bta.checkMode();
                        }
                    } else {
                        activity.updateMode(mode);
                    }

                    // A Gamepad is assigned to a GamepadCore here, so the logged battery comes
                    // from the default gamepad, which may differ from core. If there is no default
                    // gamepad, null is printed.
                    GamepadCore current = GamepadAdminList.INSTANCE.getDefaultGamepad();

                    String every = "getBatteryPercent: Battery: " + (current != null ? Integer.valueOf(current.getBattery()) : null) + " / value: " + core.computeBatteryPercent(core.getBattery()) + " // Mode: " + GamepadCore.commands.modeName(core.status);
                    Intrinsics.checkNotNullParameter(every, "msg");
                    // Appends the line to the Crashlytics log kept with crash reports, not to
                    // logcat.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: " + every);
                    return;
                }
            }
            case 6: {
                TestGamepadActivity activity = (TestGamepadActivity) target;
                byte[] data = (byte[]) argument;
                ImageView stickView = activity.targetLS;
                if (stickView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetLS");
                    throw null;
                } else {
                    TextView stickText = activity.textLS;
                    if (stickText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textLS");
                        throw null;
                    } else {
                        // Bytes 3 and 4 of the report drive the left stick, so the array needs at
                        // least five bytes or this throws ArrayIndexOutOfBoundsException.
                        TestGamepadActivity.updateTouchStick(activity, "L-Stick", stickView, stickText, data[3], data[4]);
                        return;
                    }
                }
            }
            case 7: {
                DashboardFragment fragment = (DashboardFragment) target;
                String message = (String) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(message, "$message");
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle(R.string.text_title_error);
                builder.setMessage(message);
                // The dialog is built on the fragment's current context, and OK uses a shared
                // dismiss listener.
                builder.setPositiveButton(android.R.string.ok, ForceCloseDialogListener.DISMISS_DASHBOARD);
                builder.create().show();
                return;
            }
            case 8: {
                HomeFragment fragment = (HomeFragment) target;
                Bundle bundle = (Bundle) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bundle, "$bundle");
                // Passing null NavOptions navigates with default options.
                NavHostFragment.findNavController(fragment).navigate(R.id.navigation_hub, bundle, null);
                return;
            }
            case 9: {
                navigation_hub hub = (navigation_hub) target;
                GamepadCore gamepad = (Gamepad) argument;
                Intrinsics.checkNotNullParameter(hub, "this$0");
                Intrinsics.checkNotNullParameter(gamepad, "$it");
                TextView nameView = hub.textGamepad;
                if (nameView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textGamepad");
                    throw null;
                } else {
                    nameView.setText(gamepad.deviceName);
                    Log.i("NavigationHub", "connectedGamepad: " + gamepad.deviceName + " - battery: " + gamepad.getBattery());
                    // Battery values of 1000 or less leave the icon unchanged. For example, 1000
                    // is skipped and 1001 updates it.
                    if (gamepad.getBattery() > 1000) {
                        ImageView batteryView = hub.imageBattery;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
                            throw null;
                        }

                        batteryView.setImageResource(Gamepad.batteryIcon(gamepad.getBattery()));
                    }

                    return;
                }
            }
            case 10: {
                navigation_hub hub = (navigation_hub) target;
                FragmentActivity host = (FragmentActivity) argument;
                Intrinsics.checkNotNullParameter(hub, "this$0");
                Intrinsics.checkNotNullParameter(host, "$it");
                // When canShowDialog returns false, nothing is shown.
                if (hub.canShowDialog()) {
                    // Yes hands both the hub and the host activity to DialogClickListener, and No
                    // uses a shared dismiss listener.
                    new AlertDialog.Builder(hub.getContext()).setTitle(R.string.text_title_permission).setMessage(R.string.text_permission_overlay_window_desc).setPositiveButton(R.string.yes, new DialogClickListener(hub, host)).setNegativeButton(R.string.no, NotMappingDialogListener.DISMISS_NAVIGATION_HUB_DEFAULT).create().show();
                    return;
                }
                return;
            }
        }
    }
}
