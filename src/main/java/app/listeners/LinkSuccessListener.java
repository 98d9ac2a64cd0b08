package app.listeners;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

/**
 * Success callback after a credential link. It passes the linked user and the credential's v to
 * activity.onSignedIn. obj is cast to AuthResult, so the result must be of that type.
 */
public final class LinkSuccessListener implements OnSuccessListener {
    public final PolicyActivity activity;
    public final SignInCredential credential;

    public LinkSuccessListener(PolicyActivity activity, SignInCredential credential) {
        this.activity = activity;
        this.credential = credential;
    }

    @Override
    public final void onSuccess(Object obj) {
        PolicyActivity activity = this.activity;
        SignInCredential signInCredential = this.credential;
        AuthResult result = (AuthResult) obj;
        Log.d("GoogleActivity", "linkWithCredential:success");
        FirebaseUser user = result.getUser();
        String credentialId = signInCredential.getId();
        activity.onSignedIn(user, credentialId);
    }

}
