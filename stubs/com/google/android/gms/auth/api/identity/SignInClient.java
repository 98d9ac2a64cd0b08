// Stand-in for play-services-auth's One Tap SignInClient. There is no account store on this
// host, so beginSignIn fails as One Tap does when it finds no matching credential (status 16,
// CANCELED), which sends the app to its Google sign-in fallback. The result intent is read as
// the "status" and "sign_in_credential" extras.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SignInClient {
    SignInClient() {
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.CANCELED, "Cannot find a matching credential.")));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null) {
            throw new ApiException(Status.RESULT_INTERNAL_ERROR);
        }
        Status status = data.getParcelableExtra("status");
        if (status == null) {
            throw new ApiException(Status.RESULT_CANCELED);
        }
        if (!status.isSuccess()) {
            throw new ApiException(status);
        }
        SignInCredential credential = data.getParcelableExtra("sign_in_credential");
        if (credential == null) {
            throw new ApiException(Status.RESULT_INTERNAL_ERROR);
        }
        return credential;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
