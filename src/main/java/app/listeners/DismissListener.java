/*
 * Runs a follow-up step when a dialog is dismissed, chosen by kind, which the matching constructor
 * sets alongside the target it casts back to. Kind 0 opens system settings, kind 1 finishes the
 * main activity, kind 2 stops the stick-setting activity's scheduled runnables and finishes it,
 * and kind 3 refreshes a mapping dialog's buttons.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellaren.shaksapp.AddGamepadFragment;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.gamepad.SettingStickActivity;

import app.mapping2.MappingItemDialogFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // There is no default branch, so a kind outside 0 to 3 does nothing.
        switch (kind) {
            case 0:
                androidx.fragment.app.Fragment fragment = (AddGamepadFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Any exception from launching the settings screen, such as no activity handling
                // the intent, is caught and logged to logcat and Crashlytics instead of
                // propagating.
                try {
                    fragment.startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                } catch (Exception exception) {
                    String message = Intrinsics.stringPlus("Cannot open System Setting. ", exception.getMessage());
                    Intrinsics.checkNotNullParameter(message, "msg");
                    Log.w("AddGamepadFragment", message);
                    FirebaseCrashlytics.getInstance().log("WARN: AddGamepadFragment: " + message);
                    return;
                }
            case 1:
                Activity activity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            case 2:
                SettingStickActivity activity2 = (SettingStickActivity) this.target;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // Both pending callbacks are removed before finish so neither the update nor the
                // timeout runnable runs against a finished activity.
                activity2.handler.removeCallbacks(activity2.updateRunnable);
                activity2.handler.removeCallbacks(activity2.timeoutRunnable);
                activity2.finish();
                return;
            case 3:
                MappingItemDialogFragment fragment2 = (MappingItemDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // requireContext throws if the fragment is no longer attached to a context when
                // the dismiss arrives.
                fragment2.updateButtons(fragment2.requireContext());
                return;
        }
    }

    public DismissListener(AddGamepadFragment target) {
        this.kind = 0;
        this.target = target;
    }

    public DismissListener(MainActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public DismissListener(SettingStickActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public DismissListener(MappingItemDialogFragment target) {
        this.kind = 3;
        this.target = target;
    }
}
