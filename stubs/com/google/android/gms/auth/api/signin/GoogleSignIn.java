// Stand-in for play-services-auth's GoogleSignIn: makes the client and reads the account out of
// the sign-in result intent ("googleSignInAccount", else the "googleSignInStatus" failure).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike play-services-auth's GoogleSignIn, this stub offers no getLastSignedInAccount,
 * hasPermissions or requestPermissions.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
        if (account != null) {
            return Tasks.forResult(account);
        }
        Status status = data.getParcelableExtra("googleSignInStatus");
        return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }
}
