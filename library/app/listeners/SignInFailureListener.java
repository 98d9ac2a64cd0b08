/*
 * Failure listener that routes an exception by kind. Kind 2 decides how a failed token fetch
 * affects callbackResult, and any other kind passes the exception to RemoteConfigManager.b. For
 * kind 2, the exception types d7.b_2 and e9.a_2 are tolerated by handing new empty metadata to
 * callbackResult.a. Every other exception goes to callbackResult.b instead.
 */
package app.listeners;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.ui.hub.MappingListFragment;
import com.google.firebase.perf.config.RemoteConfigManager;

import oh.b1_2;

public final class SignInFailureListener implements r5.e_2 {
    public final int kind;
    public final Object target;

    @Override
    public final void e(Exception exception) {
        int kind = this.kind;
        switch (kind) {
            case 2: {
                oh.b_2.a_2 callbackResult = (oh.b_2.a_2) this.target;
                oh.q0_2 metadata;
                if(exception instanceof d7.b_2) {
                    v8.j_2.a(1, "FirestoreCallCredentials", "Firebase Auth API not " +
                            "available, not using authentication.");
                    metadata = new oh.q0_2();
                } else if(exception instanceof e9.a_2) {
                    v8.j_2.a(1,"FirestoreCallCredentials",
                            "No user signed in, not using authentication.");
                    metadata = new oh.q0_2();
                } else {
                    // Only this path reports an error. It breaks out before callbackResult.a, so
                    // each call reaches either a or b, never both.
                    v8.j_2.a(2, "FirestoreCallCredentials", "Failed to get token: " +
                            "%s.", exception);
                    callbackResult.b(b1_2.j.f(exception));
                    break;
                }
                callbackResult.a(metadata);
                break;
            }
            default: {
                RemoteConfigManager remoteConfigManager = (RemoteConfigManager) this.target;
                RemoteConfigManager.b(remoteConfigManager, exception);
                break;
            }
        }
    }

    public SignInFailureListener(RemoteConfigManager remoteConfigManager) {
        this.kind = 3;
        this.target = remoteConfigManager;
    }

    public SignInFailureListener(oh.b_2.a_2 callbackResult) {
        this.kind = 2;
        this.target = callbackResult;
    }

}
