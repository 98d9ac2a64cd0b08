/*
 * Reacts to a cancelled Google Play services task for a PolicyActivity, choosing what to do from
 * the kind given at construction. Kind 1 logs and sets the activity's login state to false. Kind 0
 * and any other value log the cancellation and show a short "Login Canceled." toast.
 */
package app.listeners;

import android.util.Log;
import android.widget.Toast;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.tasks.OnCanceledListener;

public final class CancelLoginCallback implements OnCanceledListener {
    public final int kind;
    public final PolicyActivity activity;

    @Override
    public final void onCanceled() {
        // Case 0 and the default branch do the same work, so every kind except 1 shows the toast.
        switch (kind) {
            case 0 -> {
                PolicyActivity activity = this.activity;
                Log.i("GoogleActivity", "firebaseAuthWithGoogle: Canceled Link. Retry Login...");
                Toast.makeText(activity, "Login Canceled.", Toast.LENGTH_SHORT).show();
            }
            case 1 -> {
                PolicyActivity activity = this.activity;
                Log.d("GoogleActivity", "Cancelled Login.");
                // This branch shows no toast; it only sets the activity's login state to false.
                activity.setLoginState(false);
            }
            default -> {
                PolicyActivity activity = this.activity;
                Log.i("GoogleActivity", "firebaseAuthWithGoogle: Canceled Link. Retry Login...");
                Toast.makeText(activity, "Login Canceled.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public CancelLoginCallback(PolicyActivity policyActivity, int i) {
        this.kind = i;
        this.activity = policyActivity;
    }
}
