/*
 * Applies one of twelve fixed changes to a firmware update screen, chosen by an integer code given
 * at construction. Each run reads views and status fields directly from the activity. It changes
 * message text, button visibility, progress or the status icon, and some actions also act on the
 * gamepad: looking it up again by address, disconnecting it, closing the screen or scheduling a
 * delayed recheck on the activity's handler. The activity's status, compared with its status
 * constants, decides the icon, whether a recheck is queued and whether the screen closes. A view
 * or gamepad field that is still unset when read makes the run throw an exception naming that
 * field.
 */
package app.dispatch2;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;

/**
 * The action code is fixed per instance, so posting the same instance again repeats the same
 * screen change.
 */
public final class FirmwareUpdateTask implements Runnable {
    /**
     * Screen whose views, status fields and gamepad every branch of run reads or changes.
     */
    public final FirmwareUpdateActivity activity;
    /**
     * Selects the branch in run: codes 0 to 11 each have their own case, and any other value,
     * negatives included, falls to the default branch.
     */
    public final int action;

    public FirmwareUpdateTask(FirmwareUpdateActivity firmwareUpdateActivity, int action) {
        this.action = action;
        this.activity = firmwareUpdateActivity;
    }

    /**
     * Every branch touches Android views, so this must run on the thread that owns the activity's
     * views, for example by being posted to a handler bound to it.
     */
    @Override // java.lang.Runnable
    public void run() {
        switch (this.action) {
            // Replaces the message with a request to reconnect the gamepad and changes nothing
            // else on the screen.
            case 0: {
                FirmwareUpdateActivity activity = this.activity;
                // Fails with an exception if the activity reference is null, before any of its
                // fields is read.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView textView = activity.textViewMessage;
                if (textView != null) {
                    textView.setText(R.string.text_error_please_reconnect_gamepad);
                    return;
                } else {
                    // This library call always throws an exception that names the unset field, so
                    // the throw below it is never reached; the same pattern ends most branches
                    // below.
                    Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                    throw null;
                }
            }
            // Hides the restart button, then shows the two-line installing message.
            case 1: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Button button = activity.buttonRestart;
                if (button != null) {
                    button.setVisibility(View.GONE);
                    TextView textView = activity.textViewMessage;
                    if (textView != null) {
                        // The two string resources are joined with a newline, so the message shows
                        // on two lines.
                        textView.setText(activity.getString(R.string.text_now_installing) + "\n" + activity.getString(R.string.text_now_firmware_installing));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                throw null;
            }
            // Retries the install check: it rescans the gamepad list, then looks up the pad whose
            // address matches the activity's target.
            case 2: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                // Called before selectGamepad, so the lookup runs after a fresh refresh in the
                // same step.
                gamepadAdminList.refreshAndGetGamepads();
                Gamepad gamepad = gamepadAdminList.selectGamepad(activity.targetAddress);
                if (gamepad != null) {
                    FirebaseCrashlytics.getInstance().log("INFO: FWUpdate: checkInstallStatus: retry Check Firmware Install...");
                    // Stored on the activity before checkInstallStatus is called, so the
                    // activity's gamepad field already holds the found pad during that call.
                    activity.gamepad = gamepad;
                    activity.checkInstallStatus();
                }
                // This is a separate check rather than an else: when a pad was found, the local is
                // still non-null here, so the warning path is skipped.
                if (gamepad == null) {
                    // The warning carries the current status. For example, status 3 gives
                    // "checkInstallStatus: Cannot found gamepad. - Status: 3", which goes both to
                    // logcat under the FWUpdate tag and to the crash report log.
                    String msg = Intrinsics.stringPlus("checkInstallStatus: Cannot found gamepad. - Status: ", activity.status);
                    Intrinsics.checkNotNullParameter(msg, "msg");
                    Log.w("FWUpdate", msg);
                    FirebaseCrashlytics.getInstance().log("WARN: FWUpdate: " + msg);
                    activity.showMessageResource(R.string.text_no_gamepad_description);
                    return;
                }
                return;
            }
            // Syncs the progress bar with the activity's status. The bar's maximum is
            // statusFinished and its position is status, so a status equal to statusFinished fills
            // the bar.
            case 3: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ProgressBar progressBar = activity.progressBar;
                if (progressBar != null) {
                    progressBar.setMax(activity.statusFinished);
                    ProgressBar sameProgressBar = activity.progressBar;
                    if (sameProgressBar != null) {
                        sameProgressBar.setProgress(activity.status);
                        ImageView imageView = activity.imageStatus;
                        if (imageView != null) {
                            // A status from 0 through statusPromptInstall shows the cloud download
                            // icon. Any other status is compared with statusRecheck,
                            // statusDisconnected, statusConnected and statusFinished in that
                            // order, and the first equal constant picks the icon. A status
                            // matching none of them, such as a negative value equal to no
                            // constant, shows the disconnect icon. A constant lying within 0
                            // through statusPromptInstall never reaches its own icon.
                            int status = activity.status;
                            // Statuses up to statusPromptInstall are still downloading
                            imageView.setImageResource((status > activity.statusPromptInstall || status < 0) ? status == activity.statusRecheck ? R.drawable.ic_battery_charge : status == activity.statusDisconnected ? R.drawable.ic_gamepad_download : status == activity.statusConnected ? R.drawable.ic_gamepad_connecting : status == activity.statusFinished ? R.drawable.ic_gamepad_check : R.drawable.ic_gamepad_disconnect : R.drawable.ic_baseline_cloud_download_24);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("imageStatus");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // Puts the screen in the rebooting state: the bar spins with no known end, the restart
            // button becomes a visible reconnect button, and the current gamepad is disconnected.
            case 4: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ProgressBar progressBar = activity.progressBar;
                if (progressBar != null) {
                    progressBar.setIndeterminate(true);
                    TextView textView = activity.textViewMessage;
                    if (textView != null) {
                        textView.setText(R.string.text_gamepad_is_rebooting);
                        Button button = activity.buttonRestart;
                        if (button != null) {
                            button.setText(R.string.reconnect);
                            Button sameButton = activity.buttonRestart;
                            if (sameButton != null) {
                                sameButton.setVisibility(View.VISIBLE);
                                Gamepad gamepad = activity.gamepad;
                                if (gamepad != null) {
                                    // The disconnect comes last, after the screen already shows
                                    // the rebooting text and the reconnect button.
                                    gamepad.disconnect();
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("gamepad");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // Same steps as case 1: the restart button is hidden and the two-line installing
            // message is shown.
            case 5: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Button button = activity.buttonRestart;
                if (button != null) {
                    button.setVisibility(View.GONE);
                    TextView textView = activity.textViewMessage;
                    if (textView != null) {
                        textView.setText(activity.getString(R.string.text_now_installing) + "\n" + activity.getString(R.string.text_now_firmware_installing));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                throw null;
            }
            // Same steps as case 1: the restart button is hidden and the two-line installing
            // message is shown.
            case 6: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Button button = activity.buttonRestart;
                if (button != null) {
                    button.setVisibility(View.GONE);
                    TextView textView = activity.textViewMessage;
                    if (textView != null) {
                        textView.setText(activity.getString(R.string.text_now_installing) + "\n" + activity.getString(R.string.text_now_firmware_installing));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                throw null;
            }
            // Moves the screen to its completed state. It closes any open dialog, replaces the
            // stop button's listener, fills the bar and leaves only the close button visible.
            case 7: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog dialog = activity.dialog;
                // A null dialog is skipped, and one that exists is dismissed only while it is
                // showing.
                if (dialog != null && dialog.isShowing()) {
                    FirebaseCrashlytics.getInstance().log("INFO: FWUpdate: Now Showing Popup.");
                    dialog.dismiss();
                }
                Button stopButton = activity.buttonStop;
                if (stopButton != null) {
                    // The listener is swapped before the button is hidden below, so the old stop
                    // action is detached as well as hidden.
                    stopButton.setOnClickListener(EmptyButtonClickListener.INSTANCE);
                    ProgressBar progressBar = activity.progressBar;
                    if (progressBar != null) {
                        // Indeterminate mode is turned off first, so the position set next is what
                        // the bar displays.
                        progressBar.setIndeterminate(false);
                        ProgressBar sameProgressBar = activity.progressBar;
                        if (sameProgressBar != null) {
                            // Progress is set to the bar's own maximum, whatever case 3 last set
                            // it to, so the bar reads full.
                            sameProgressBar.setProgress(sameProgressBar.getMax());
                            Button restartButton = activity.buttonRestart;
                            if (restartButton != null) {
                                restartButton.setVisibility(View.GONE);
                                Button sameStopButton = activity.buttonStop;
                                if (sameStopButton != null) {
                                    sameStopButton.setVisibility(View.GONE);
                                    Button okButton = activity.buttonClose;
                                    if (okButton != null) {
                                        okButton.setVisibility(View.VISIBLE);
                                        // autoRetry picks both the text and the close action: true
                                        // gives the repair description with listener code 2, and
                                        // false gives the plain completion description with code
                                        // 3.
                                        if (activity.autoRetry) {
                                            TextView textView = activity.textViewMessage;
                                            if (textView != null) {
                                                textView.setText(R.string.firmware_update_completed_repair_desc);
                                                Button sameOkButton = activity.buttonClose;
                                                if (sameOkButton != null) {
                                                    sameOkButton.setOnClickListener(new FirmwareButtonClickListener(activity, 2));
                                                    return;
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("buttonClose");
                                                    throw null;
                                                }
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                                            throw null;
                                        }
                                        TextView textView = activity.textViewMessage;
                                        if (textView != null) {
                                            textView.setText(R.string.firmware_update_completed_desc);
                                            Button sameOkButton = activity.buttonClose;
                                            if (sameOkButton != null) {
                                                sameOkButton.setOnClickListener(new FirmwareButtonClickListener(activity, 3));
                                                return;
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("buttonClose");
                                                throw null;
                                            }
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("buttonClose");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("buttonStop");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("buttonRestart");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("buttonStop");
                throw null;
            }
            // Shows the downloading line above the installing line. Unlike the earlier branches,
            // this branch reads the activity without a null-parameter check first.
            case 8: {
                FirmwareUpdateActivity firmwareUpdateActivity = this.activity;
                TextView textView = firmwareUpdateActivity.textViewMessage;
                if (textView != null) {
                    textView.setText(firmwareUpdateActivity.getString(R.string.text_now_downloading) + "\n" + firmwareUpdateActivity.getString(R.string.text_now_firmware_installing));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                throw null;
            }
            // Same message as case 8: the downloading line above the installing line.
            case 9: {
                FirmwareUpdateActivity firmwareUpdateActivity = this.activity;
                TextView textView = firmwareUpdateActivity.textViewMessage;
                if (textView != null) {
                    textView.setText(firmwareUpdateActivity.getString(R.string.text_now_downloading) + "\n" + firmwareUpdateActivity.getString(R.string.text_now_firmware_installing));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                throw null;
            }
            // Shows a connecting line above the installing line.
            case 10: {
                FirmwareUpdateActivity firmwareUpdateActivity = this.activity;
                TextView textView = firmwareUpdateActivity.textViewMessage;
                if (textView != null) {
                    textView.setText(firmwareUpdateActivity.getString(R.string.text_connecting) + "\n" + firmwareUpdateActivity.getString(R.string.text_now_firmware_installing));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                throw null;
            }
            // Shows the installing message. While status is past statusDisconnected, it also
            // queues recheckTask on the activity's handler to run one second later.
            case 11: {
                FirmwareUpdateActivity firmwareUpdateActivity = this.activity;
                TextView textView = firmwareUpdateActivity.textViewMessage;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                    throw null;
                }
                textView.setText(R.string.text_now_firmware_installing);
                // The comparison is strict: with status equal to statusDisconnected or below it,
                // no recheck is scheduled and only the text changes.
                if (firmwareUpdateActivity.status > firmwareUpdateActivity.statusDisconnected) {
                    firmwareUpdateActivity.handler.postDelayed(firmwareUpdateActivity.recheckTask, 1000L);
                    return;
                }
                return;
            }
            // Handles any action code outside 0 to 11 by comparing status with statusFinished.
            default: {
                FirmwareUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int status = activity.status;
                int finished = activity.statusFinished;
                // For example, with statusFinished at 5, status 3 shows the rebooting text, status
                // 5 closes the screen, and status 6 changes nothing.
                if (status < finished) {
                    TextView textView = activity.textViewMessage;
                    if (textView != null) {
                        textView.setText(R.string.text_gamepad_is_rebooting);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("textViewMessage");
                        throw null;
                    }
                } else if (status == finished) {
                    // Reached only when status equals statusFinished exactly.
                    activity.finish();
                    return;
                } else {
                    // A status above statusFinished leaves the screen unchanged.
                    return;
                }
            }
        }
    }
}
