/*
 * Packs one deferred UI action into a Runnable. Each constructor records a kind code, the object
 * to act on and its argument. run() switches on the kind, casts target and payload back to the
 * types that constructor took, and performs that action. The actions are: a firmware-cancel
 * dialog, gamepad option toggles, sending a key mapping as raw bytes, handing a save request to
 * the UI thread, drawing the right stick from a report, an already-installed firmware dialog,
 * dashboard navigation, and hub name and battery display. No state is kept beyond the three final
 * fields.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.tellaren.shaksapp.test.TestGamepadActivity;
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;
import com.tellaren.shaksapp.ui.home.HomeFragment;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import app.dashboard.DashboardDialogListener;
import app.dispatch2.DispatchTask;
import app.dispatch2.FirmwareCancelListener;
import app.dispatch2.FirmwareDialogClickListener;
import app.listeners.NotMappingDialogListener;
import app.mapping.DialogClickListener;

import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that performs one of several actions, selected by {@code kind}, on {@code target} and {@code payload}.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Each constructor fixes kind to one value and run() switches on it; the library kinds
     * (10-29) are in library/app/tasks/TaskRunnable.java.
     */
    public final int kind;
    /**
     * Object the action works on; its concrete type depends on kind, and for kind 3 it is the
     * reference holding the string rather than the activity.
     */
    public final Object target;
    /**
     * Argument for the action, cast in run() to the type the matching constructor took; a value of
     * any other type would fail with ClassCastException.
     */
    public final Object payload;

    /**
     * Most branches check inputs first: checkNotNullParameter fails fast on a null target or
     * payload, and an unset lateinit view field throws UninitializedPropertyAccessException; the
     * throw null after it is never reached and only ends the branch.
     */
    @Override
    public final void run() {
        // A kind outside 1 to 9 matches no case, so run() returns without doing anything.
        switch (this.kind) {
            case 1:
                FirmwareUpdateActivity firmwareUpdateActivity = (FirmwareUpdateActivity) this.target;
                String eventString = (String) this.payload;
                Intrinsics.checkNotNullParameter(firmwareUpdateActivity, "this$0");
                Intrinsics.checkNotNullParameter(eventString, "$eventString");
                // Any dialog already open is dismissed first, so replacing the field below does
                // not leave the old one on screen.
                androidx.appcompat.app.AlertDialog dialog = firmwareUpdateActivity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                Context activityContext = firmwareUpdateActivity.context;
                if (activityContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                androidx.appcompat.app.AlertDialog.Builder cancelBuilder = new androidx.appcompat.app.AlertDialog.Builder(activityContext);
                // Not cancelable, so the user can leave only through the OK button, whose listener
                // receives the activity.
                cancelBuilder.setCancelable(false);
                cancelBuilder.setIcon(R.drawable.ic_baseline_cloud_download_24);
                cancelBuilder.setTitle(android.R.string.cancel);
                // The event string is appended directly after the cancel-update text, with no
                // separator added.
                cancelBuilder.setMessage(Intrinsics.stringPlus(firmwareUpdateActivity.getString(R.string.text_cancel_update_message), eventString));
                cancelBuilder.setPositiveButton(android.R.string.ok, new FirmwareDialogClickListener(firmwareUpdateActivity, 3));
                androidx.appcompat.app.AlertDialog cancelDialog = cancelBuilder.create();
                // Stored back on the activity so that a later action can dismiss this dialog the
                // same way.
                firmwareUpdateActivity.dialog = cancelDialog;
                if (cancelDialog != null) {
                    cancelDialog.show();
                }
                return;
            case 2:
                GamepadOptionActivity gamepadOptionActivity = (GamepadOptionActivity) this.target;
                Gamepad optionGamepad = (Gamepad) this.payload;
                Intrinsics.checkNotNullParameter(gamepadOptionActivity, "this$0");
                Intrinsics.checkNotNullParameter(optionGamepad, "$it");
                FrameLayout changeName = gamepadOptionActivity.changeName;
                if (changeName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("changeName");
                    throw null;
                }
                // The name-change control is enabled only for gamepads that report support for it.
                changeName.setEnabled(optionGamepad.supportsNameChange());
                // Primary = multi-mapping (fwMultiMapping), secondary = calibration (fwCalibration).
                gamepadOptionActivity.setMultiMappingEnabled(optionGamepad.supportsCalibration());
                // Each toggle reads the gamepad's state when the task runs, not when it was
                // created.
                gamepadOptionActivity.setCalibrationEnabled(optionGamepad.isFirmwareCurrent());
                return;
            case 3:
                Ref.ObjectRef logType = (Ref.ObjectRef) this.target;
                KeyMappingActivity keyMappingActivity = (KeyMappingActivity) this.payload;
                Intrinsics.checkNotNullParameter(logType, "$s");
                Intrinsics.checkNotNullParameter(keyMappingActivity, "this$0");
                // An empty string means there is nothing to send: the save ends with mappingState
                // reset to -1 and isSaving cleared before onSaveFinished is called.
                if (((CharSequence) logType.element).length() == 0) {
                    keyMappingActivity.mappingState = -1;
                    keyMappingActivity.isSaving = false;
                    keyMappingActivity.onSaveFinished();
                    return;
                } else {
                    Log.i("KeyMappingActivity", Intrinsics.stringPlus("log: ready to send data. -> ", logType.element));
                    TextView textView = keyMappingActivity.textMonitor;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                        throw null;
                    }
                    // Otherwise the monitor shows the saving text while the bytes go out.
                    textView.setText(R.string.text_data_saving);
                    Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                    // With no default gamepad nothing is sent, yet sendCount below still
                    // increases.
                    if (defaultGamepad != null) {
                        // The first two characters are dropped before parsing, so a non-empty
                        // string must have at least two characters or substring throws.
                        String hex = ((String) logType.element).substring(2);
                        Intrinsics.checkNotNullExpressionValue(hex, "this as java.lang.String).substring(startIndex)");
                        // Rounds up for odd lengths: "1A2" has 3 digits and gets 3/2 + 3%2 = 2
                        // bytes.
                        byte[] bytes = new byte[(hex.length() / 2) + (hex.length() % 2)];
                        int index = 0;
                        // Each pair of hex digits becomes one byte
                        while (index < hex.length()) {
                            int byteIndex = index / 2;
                            // The high nibble is written first so that a trailing lone digit still
                            // fills its byte. For "1A2", index 0 gives 1<<4 = 0x10, and the low
                            // digit A then makes 0x1A. Index 2 gives 2<<4 = 0x20 with no low
                            // digit, so the result is {0x1A, 0x20}.
                            bytes[byteIndex] = (byte) (Character.digit(hex.charAt(index), 16) << 4);
                            int nextIndex = index + 1;
                            if (nextIndex < hex.length()) {
                                int digit = Character.digit(hex.charAt(index), 16) << 4;
                                bytes[byteIndex] = (byte) (Character.digit(hex.charAt(nextIndex), 16) + digit);
                            }
                            index += 2;
                        }
                        defaultGamepad.sendRawBytes(bytes);
                    }
                    // Counted for every non-empty string, whether or not bytes were actually sent.
                    keyMappingActivity.sendCount++;
                    return;
                }
            case 4:
                KeyMappingActivity keyMappingActivity2 = (KeyMappingActivity) this.target;
                Ref.BooleanRef saveRequest = (Ref.BooleanRef) this.payload;
                Intrinsics.checkNotNullParameter(keyMappingActivity2, "this$0");
                Intrinsics.checkNotNullParameter(saveRequest, "$isSave");
                // runOnUiThread runs the DispatchTask at once if already on the UI thread and
                // otherwise queues it there; passing the BooleanRef lets that task read the flag
                // as it stands then.
                keyMappingActivity2.runOnUiThread(new DispatchTask(keyMappingActivity2, saveRequest));
                return;
            case 5:
                TestGamepadActivity testGamepadActivity = (TestGamepadActivity) this.target;
                byte[] report = (byte[]) this.payload;
                // Both the stick image and its label must be set, or the branch throws before
                // drawing.
                ImageView imageView = testGamepadActivity.targetRS;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetRS");
                    throw null;
                }
                TextView textView2 = testGamepadActivity.textRS;
                if (textView2 != null) {
                    // Report bytes 5 and 6 are passed as signed Java bytes for the right stick's
                    // two axes, so the report must hold at least seven bytes.
                    TestGamepadActivity.updateTouchStick(testGamepadActivity, "R-Stick", imageView, textView2, report[5], report[6]);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("textRS");
                    throw null;
                }
            case 6:
                DashboardFragment dashboardFragment = (DashboardFragment) this.target;
                Intent intent = (Intent) this.payload;
                Intrinsics.checkNotNullParameter(dashboardFragment, "this$0");
                Intrinsics.checkNotNullParameter(intent, "$intent");
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so this must run while it is.
                Context context = dashboardFragment.requireContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.text_already_installde_fw);
                builder.setMessage(R.string.text_already_installde_fw_desc);
                // The positive button only dismisses the dialog.
                builder.setPositiveButton(R.string.yes, NotMappingDialogListener.DISMISS_DASHBOARD);
                // The reinstall button appears only when reinstallAvailable is set, and its
                // listener receives both the fragment and the intent.
                if (dashboardFragment.reinstallAvailable) {
                    builder.setNegativeButton(R.string.firmware_reinstall, new DialogClickListener(dashboardFragment, intent));
                }
                builder.setNeutralButton(R.string.menu_contact, new DashboardDialogListener(dashboardFragment, 1));
                // Cancelling through back or an outside touch goes to this listener rather than to
                // any button listener.
                builder.setOnCancelListener(new FirmwareCancelListener(dashboardFragment));
                builder.create().show();
                return;
            case 7:
                HomeFragment homeFragment = (HomeFragment) this.target;
                Bundle bundle = (Bundle) this.payload;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                Intrinsics.checkNotNullParameter(bundle, "$bundle");
                // Navigates to the dashboard destination with the bundle as its arguments and no
                // navigation options.
                NavHostFragment.findNavController(homeFragment).navigate(R.id.navigation_dashboard, bundle, null);
                return;
            case 8:
                navigation_hub hubFragment = (navigation_hub) this.target;
                GamepadCore gamepadCore = (GamepadCore) this.payload;
                Intrinsics.checkNotNullParameter(hubFragment, "this$0");
                Intrinsics.checkNotNullParameter(gamepadCore, "$gamepadCore");
                ImageView imageView2 = hubFragment.imageBattery;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
                    throw null;
                }
                // Gamepad.batteryIcon maps the core's battery level to a drawable, and the view is
                // then made visible, so this kind also reveals a hidden battery view.
                imageView2.setImageResource(Gamepad.batteryIcon(gamepadCore.getBattery()));
                // The field is read and checked a second time, so both reads must find the view
                // set.
                ImageView imageView22 = hubFragment.imageBattery;
                if (imageView22 != null) {
                    imageView22.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
                    throw null;
                }
            case 9:
                navigation_hub hubFragment2 = (navigation_hub) this.target;
                // The Gamepad is held as a GamepadCore; only deviceName and getBattery are used
                // from it.
                GamepadCore gamepad = (Gamepad) this.payload;
                Intrinsics.checkNotNullParameter(hubFragment2, "this$0");
                Intrinsics.checkNotNullParameter(gamepad, "$it");
                TextView textView3 = hubFragment2.textGamepad;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textGamepad");
                    throw null;
                }
                textView3.setText(gamepad.deviceName);
                ImageView imageView3 = hubFragment2.imageBattery;
                if (imageView3 != null) {
                    // Unlike kind 8, this leaves the battery view's visibility as it is.
                    imageView3.setImageResource(Gamepad.batteryIcon(gamepad.getBattery()));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
                    throw null;
                }
        }
    }

    /**
     * Kind 1: the activity shows its cancel dialog with eventString in the message.
     */
    public TaskRunnable(FirmwareUpdateActivity activity, String eventString) {
        this.kind = 1;
        this.target = activity;
        this.payload = eventString;
    }

    /**
     * Kind 2: the option toggles are refreshed from this gamepad's capabilities.
     */
    public TaskRunnable(GamepadOptionActivity activity, Gamepad gamepad) {
        this.kind = 2;
        this.target = activity;
        this.payload = gamepad;
    }

    /**
     * Kind 4 keeps the BooleanRef itself, not its value, so later changes to the flag are seen
     * when the task runs.
     */
    public TaskRunnable(KeyMappingActivity activity, Ref.BooleanRef saveRequest) {
        this.kind = 4;
        this.target = activity;
        this.payload = saveRequest;
    }

    /**
     * Kind 5 keeps the array reference, so run() reads whatever the array holds at that time.
     */
    public TaskRunnable(TestGamepadActivity activity, byte[] report) {
        this.kind = 5;
        this.target = activity;
        this.payload = report;
    }

    public TaskRunnable(DashboardFragment fragment, Intent intent) {
        this.kind = 6;
        this.target = fragment;
        this.payload = intent;
    }

    public TaskRunnable(HomeFragment fragment, Bundle bundle) {
        this.kind = 7;
        this.target = fragment;
        this.payload = bundle;
    }

    /**
     * Overloads the next constructor: since a Gamepad is a GamepadCore, an argument typed as
     * Gamepad selects kind 9, and only one typed otherwise selects kind 8.
     */
    public TaskRunnable(navigation_hub hub, GamepadCore gamepadCore) {
        this.kind = 8;
        this.target = hub;
        this.payload = gamepadCore;
    }

    public TaskRunnable(navigation_hub hub, Gamepad gamepad) {
        this.kind = 9;
        this.target = hub;
        this.payload = gamepad;
    }

    /**
     * Arguments come in the opposite order to the other constructors, with the string reference as
     * target and the activity as payload, matching the casts in case 3.
     */
    public TaskRunnable(Ref.ObjectRef logType, KeyMappingActivity activity) {
        this.kind = 3;
        this.target = logType;
        this.payload = activity;
    }

}
