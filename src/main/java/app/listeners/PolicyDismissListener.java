/*
 * When a dialog on the policy screen closes, either finishes the activity or calls its
 * onDialogDismissed hook, as chosen by the flag set at construction.
 */
package app.listeners;

import android.content.DialogInterface;

import com.tellaren.shaksapp.PolicyActivity;

/**
 * Dismiss listener that finishes {@link PolicyActivity}
 * or calls {@link PolicyActivity#onDialogDismissed}.
 */
public final class PolicyDismissListener implements DialogInterface.OnDismissListener {
    public final boolean finishOnDismiss;

    public final PolicyActivity activity;

    public PolicyDismissListener(boolean finishOnDismiss, PolicyActivity activity) {
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final boolean closeOnDismiss = this.finishOnDismiss;
        final var activity = this.activity;

        // Exactly one of the two runs on each dismissal, so finishing the activity skips
        // onDialogDismissed.
        if (closeOnDismiss)
            activity.finish();
        else
            activity.onDialogDismissed();
    }
}
