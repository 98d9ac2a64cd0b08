/*
 * Opens the system Settings screen when a dialog is dismissed, using the android.settings.SETTINGS
 * intent action.
 */
package app.mapping2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public final class SettingsDismissListener
implements DialogInterface.OnDismissListener {
    public final int kind;
    public final FragmentActivity activity;

    public SettingsDismissListener(FragmentActivity fragmentActivity, int kind) {
        this.kind = kind;
        this.activity = fragmentActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The kind 0 branch and the default branch run the same code, so kind does not change the
        // result.
        switch (this.kind) {
            case 0: {
                Activity activity = this.activity;
                try {
                    // startActivity throws ActivityNotFoundException when no activity handles the
                    // action.
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (Exception exception) {
                    String message = "Cannot open System Setting. " + exception.getMessage();
                    Log.w("NavigationHub", message);
                    FirebaseCrashlytics.getInstance().log("WARN: NavigationHub: " + message);
                }
                return;
            }
            default: {
                Activity activity = this.activity;
                try {
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (Exception exception) {
                    String message = "Cannot open System Setting. " + exception.getMessage();
                    Log.w("NavigationHub", message);
                    FirebaseCrashlytics.getInstance().log("WARN: NavigationHub: " + message);
                }
                return;
            }
        }
    }
}
