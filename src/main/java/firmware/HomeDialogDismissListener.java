package firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.tellaren.shaksapp.ui.home.HomeFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Value 0 opens system settings. Value 1 and any other value refresh the gamepad list.
 */
public final class HomeDialogDismissListener implements DialogInterface.OnDismissListener {
    // Selects which dismiss action this listener performs
    public final int value;
    public final HomeFragment this$0;

    public HomeDialogDismissListener(HomeFragment obj, int i) {
        this.value = i;
        this.this$0 = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.value) {
            case 0:
                // If no activity handles the intent, the exception is logged to both logcat and
                // Crashlytics instead of ending the app.
                try {
                    this.this$0.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (Exception e) {
                    String msg = "Cannot open System Setting. " + e.getMessage();
                    Log.w("HomeFragment", msg);
                    FirebaseCrashlytics.getInstance().log("WARN: HomeFragment: " + msg);
                }
                return;
            case 1:
                this.this$0.refreshGamepads();
                return;
            default:
                this.this$0.refreshGamepads();
                return;
        }
    }
}
