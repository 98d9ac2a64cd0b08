package app.listeners;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;

/**
 * Success callback after a credential link. It passes the linked user and the credential's v to
 * activity.onSignedIn. obj is cast to m7.d_2, so the result must be of that type.
 */
public final class LinkSuccessListener implements r5.f_2 {
    public final PolicyActivity activity;
    public final d4.d_2 credential;

    public LinkSuccessListener(PolicyActivity activity, d4.d_2 credential) {
        this.activity = activity;
        this.credential = credential;
    }

    @Override
    public final void a(Object obj) {
        PolicyActivity activity = this.activity;
        d4.d_2 signInCredential = this.credential;
        m7.d_2 result = (m7.d_2) obj;
        Log.d("GoogleActivity", "linkWithCredential:success");
        m7.q_2 user = result.F();
        String credentialId = signInCredential.v;
        activity.onSignedIn(user, credentialId);
    }

}
