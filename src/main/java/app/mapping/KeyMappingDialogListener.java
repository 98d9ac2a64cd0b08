/*
 * Handles the buttons of the key-mapping screen's dialogs, with the int kind fixed at construction
 * choosing which branch of onClick runs. Each branch first checks that the KeyMappingActivity is
 * not null, then acts on that shared activity. The actions include clearing or saving the selected
 * actions, requesting Bluetooth permissions, opening system settings, returning to the main
 * screen, relaunching the app, re-binding the default gamepad, showing hidden views or resuming
 * mapping. Any kind without its own case, including negatives and 12 or above, falls to the
 * default branch, which acts like kinds 4 and 7.
 */
package app.mapping;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.services.KeyMappingActivity;

import com.google.firebase.perf.FirebasePerformance;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.tasks.TaskRunnable;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

/**
 * Because kind is fixed per instance, each dialog button needs its own listener built with the
 * matching kind.
 */
public final class KeyMappingDialogListener implements DialogInterface.OnClickListener {
    public final KeyMappingActivity activity;
    public final int kind;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so a listener reacts the same way whichever dialog
        // button it is attached to.
        switch(this.kind) {
            case 0: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.clearSelection();
                dialog.dismiss();
                break;
            }
            case 1: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                FirebasePerformance performance = FirebasePerformance.getInstance();
                (activity.saveActionTrace = performance.newTrace("saveActionSelection")).start();
                // getLastIndex is length - 1, so this holds only when mappingBytes has more than
                // three entries: length 4 gives 3 - 1 = 2 > 1 and saves current data, while length
                // 3 gives 1 and skips it.
                if (1 < ArraysKt.getLastIndex(activity.mappingBytes) - 1) {
                    activity.saveCurrentData();
                }
                // A BooleanRef is used instead of a plain boolean so that the flag set in the loop
                // is the same object later handed to TaskRunnable.
                Ref.BooleanRef saveRequest = new Ref.BooleanRef();
                boolean[] selectedFlags = activity.checkedItems;
                Intrinsics.checkNotNullParameter(selectedFlags, "<this>");
                // The bound is length - 2, so the last two flags are never read and their mapData
                // entries stay as they are: with 5 flags only indices 0 to 2 are checked, and with
                // fewer than 3 flags the loop does not run and saveRequest stays false.
                int lastIndex = selectedFlags.length - 1 - 1;
                // Unselected actions are cleared; any selected one marks the save as pending
                for (int index = 0; index < lastIndex; index++) {
                    if (activity.checkedItems[index]) {
                        saveRequest.element = true;
                    } else if (!activity.checkedItems[index]) {
                        // Names of unselected actions are replaced with an empty string rather
                        // than removed, so mapData keeps its positions.
                        activity.mapData.set(index, new String());
                    }
                }
                // The runnable gets the same saveRequest reference, so it sees the final value
                // computed by the loop.
                final TaskRunnable taskRunnable = new TaskRunnable(activity, saveRequest);
                // With a selection, mappingState becomes 2 and the runnable is handed to
                // saveMapping. With none, mappingState becomes -1 and the runnable runs at once.
                if (saveRequest.element) {
                    activity.isSaving = true;
                    activity.mappingState = 2;
                    activity.saveMapping(taskRunnable);
                } else {
                    activity.mappingState = -1;
                    taskRunnable.run();
                }
                break;
            }
            case 2: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // The expression is 1 only on API 31 or later; on older releases this branch does
                // nothing beyond dismissing the dialog.
                if ((Build.VERSION.SDK_INT < 31 ? 0 : 1) != 0) {
                    activity.permissionLauncher.launch("android.permission.BLUETOOTH");
                    activity.permissionLauncher.launch("android.permission.BLUETOOTH_CONNECT");
                    break;
                }
                break;
            }
            case 3: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // Opens the system app details page for com.tellaren.shaksapp.
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.tellaren.shaksapp")));
                break;
            }
            case 4: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // finish only schedules the activity to close, so the startActivity call after it
                // still opens MainActivity.
                activity.finish();
                activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                break;
            }
            case 5: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // If no default gamepad is available, the dialog is just dismissed and no mapping
                // state changes.
                Gamepad gamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (gamepad != null) {
                    // The activity becomes the gamepad's listener, and listening, mappingState and
                    // awaitingInput are all reset before setModeTwo is called on the gamepad.
                    gamepad.listener = activity;
                    activity.listening = false;
                    activity.mappingState = -1;
                    activity.awaitingInput = false;
                    gamepad.setModeTwo();
                }
                break;
            }
            case 6: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.clearSelection();
                dialog.dismiss();
                // Mappings are reloaded before refreshViews so the views show the reloaded data.
                activity.reloadMappings();
                activity.refreshViews();
                break;
            }
            case 7: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                activity.finish();
                activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                break;
            }
            case 8: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // Clearing awaitingInput before resumeMapping is the only difference from kind 11.
                activity.awaitingInput = false;
                activity.resumeMapping();
                break;
            }
            case 9: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                activity.finish();
                // Unlike kinds 4 and 7 and the default, which open MainActivity directly, this
                // starts whatever activity the package manager reports as the app's launch entry.
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tellaren.shaksapp"));
                break;
            }
            case 10: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                FrameLayout frameLayout = activity.cardMenu;
                // 0 is View.VISIBLE. Views are shown in the order cardMenu, backgroundView,
                // textMonitor. The first null one reaches throwUninitializedPropertyAccessException, and views shown
                // before it stay visible.
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = activity.backgroundView;
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        TextView textView = activity.textMonitor;
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("textMonitor");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("backgroundView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("cardMenu");
                    throw null;
                }
            }
            case 11: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                // Same as kind 8 except that awaitingInput is left unchanged.
                activity.resumeMapping();
                break;
            }
            // Reached by every kind not listed above and has the same effect as kinds 4 and 7.
            default: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                dialog.dismiss();
                activity.finish();
                activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                break;
            }
        }
    }

    /**
     * The switch has only a default branch, so every kind stores the activity the same way and
     * kind is not checked here.
     */
    public KeyMappingDialogListener(KeyMappingActivity activity, int kind) {
        this.kind = kind;
        switch (this.kind) {
            default:
                this.activity = activity;
                break;
        }
    }
}
