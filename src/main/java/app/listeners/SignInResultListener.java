/*
 * Steps in the PolicyActivity Google sign-in chain. After the credential sign-in, the outcome goes
 * to onSignedIn, with a null user and empty id on failure. After the user document is read, a
 * non-blank nickname finishes login, a blank or missing one makes the activity ask for a name, and
 * a failed read falls back to anonymous sign-in handled by LoginStatusListener kind 1.
 */
package app.listeners;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import kotlin.text.StringsKt;

/**
 * Completion handlers chosen by constructor: 0 after credential sign-in, 1 after reading the
 * user's document (2, an AuthHandler's, is in library/). activity and result are cast per kind.
 */
public final class SignInResultListener implements OnCompleteListener {
    public final int kind;
    public final Object activity;
    public final Object result;

    @Override
    public final void onComplete(Task task) {
        // There is no default branch, so a kind other than 0 or 1 does nothing.
        switch (kind) {
            case 0 -> {
                PolicyActivity activity = (PolicyActivity) this.activity;
                SignInCredential signInCredential = (SignInCredential) result;
                FirebaseUser user;
                String id;
                if (task.isSuccessful()) {
                    Log.d("GoogleActivity", "signInWithCredential:success");
                    user = ((AuthResult) task.getResult()).getUser();
                    // The id comes from the Google credential, not from the Firebase user.
                    id = signInCredential.getId();
                } else {
                    Log.w("GoogleActivity", "signInWithCredential:failure", task.getException());
                    user = null;
                    // On failure the activity receives a null user and an empty id, so onSignedIn
                    // must accept both.
                    id = "";
                }
                activity.onSignedIn(user, id);
            }
            case 1 -> {
                PolicyActivity activity = (PolicyActivity) this.activity;
                FirebaseUser user = (FirebaseUser) result;
                if (task.isSuccessful()) {
                    Object value = ((DocumentSnapshot) task.getResult()).get("nickname");
                    // A missing field becomes "", so an absent nickname and a whitespace-only one
                    // both take the blank branch; for example, no field gives "" and leads to
                    // requestSetUserName.
                    String nickname = (value == null ? new String() : value).toString();
                    if (StringsKt.isBlank(nickname)) {
                        // Relies on the FirebaseUser passed to the constructor being non-null.
                        String userId = user.getUid();
                        // Passes the blank nickname with the flag false; ConfirmActionListener
                        // passes true for the same call.
                        activity.requestSetUserName(nickname, userId, false);
                    } else {
                        activity.finishLogin(nickname, false);
                    }
                } else {
                    // When the document read fails, sign-in continues anonymously, and
                    // LoginStatusListener kind 1 either finishes login or sets the login state to
                    // true.
                    FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new LoginStatusListener(activity, 1));
                }
            }
        }
    }

    public SignInResultListener(PolicyActivity policyActivity, SignInCredential signInCredential) {
        this.kind = 0;
        this.activity = policyActivity;
        this.result = signInCredential;
    }

    public SignInResultListener(PolicyActivity policyActivity, FirebaseUser user) {
        this.kind = 1;
        this.activity = policyActivity;
        this.result = user;
    }

}
