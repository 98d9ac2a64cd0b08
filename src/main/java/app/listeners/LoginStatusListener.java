/*
 * Completion listener for a PolicyActivity. A successful task finishes login with no nickname and
 * the flag false. A failed task sets the login state: false for kind 0, true for kind 1 and any
 * other value. SignInResultListener uses kind 1 for the anonymous sign-in it starts when reading
 * the user document fails.
 */
package app.listeners;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginStatusListener implements OnCompleteListener {
    public final int kind;
    public final PolicyActivity activity;

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0 -> {
                PolicyActivity activity = this.activity;
                if (task.isSuccessful()) {
                    activity.finishLogin(null, false);
                } else {
                    activity.setLoginState(false);
                }
            }
            default -> { // 1
                PolicyActivity activity = this.activity;
                if (task.isSuccessful()) {
                    activity.finishLogin(null, false);
                } else {
                    activity.setLoginState(true);
                }
            }
        }
    }

    public LoginStatusListener(PolicyActivity policyActivity, int i) {
        this.kind = i;
        this.activity = policyActivity;
    }
}
