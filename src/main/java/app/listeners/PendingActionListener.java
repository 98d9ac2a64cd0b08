/*
 * Handles completion of Firebase and Google sign-in tasks started from the settings and policy
 * screens. Each branch casts owner and payload back to the types its constructor took and runs
 * Kotlin null checks. Depending on the branch, it then stores a confirmed nickname, passes a
 * Google sign-in result to the policy screen, or reports a nickname change and finishes login.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves three callbacks (a fourth, kind 3, is in library/). The constructor used fixes kind, and kind picks the
 * branch in onComplete and the types owner and payload are cast to.
 */
public final class PendingActionListener implements OnCompleteListener {
    /**
     * 0 is the settings nickname, 1 Google credential sign-in and 2 the policy nickname; only the
     * constructors set it.
     */
    public final int kind;
    /**
     * The screen that receives the result: AppSettingActivity for kind 0, PolicyActivity
     * otherwise.
     */
    public final Object owner;
    /**
     * The captured value: the nickname String for kinds 0 and 2, the GoogleSignInAccount for kind
     * 1.
     */
    public final Object payload;

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                AppSettingActivity settingActivity = (AppSettingActivity) owner;
                String nickname = (String) payload;
                Intrinsics.checkNotNullParameter(settingActivity, "this$0");
                Intrinsics.checkNotNullParameter(nickname, "$nickname");
                Intrinsics.checkNotNullParameter(task, "it");
                // A failed update only logs a warning with the task's exception; no toast is shown
                // and the stored nickname is left unchanged.
                if (!task.isSuccessful()) {
                    Log.w("AppSettingActivity", "setNickname:failure", task.getException());
                    return;
                }
                Toast.makeText(settingActivity, R.string.text_set_nickname_success, Toast.LENGTH_LONG).show();
                SharedPreferences sharedPreferences = settingActivity.preferences;
                // preferences is a late-initialised property, so reaching this before the activity
                // sets it throws UninitializedPropertyAccessException.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                    throw null;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("nickname", nickname);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so this callback does not block.
                editor.apply();
                return;
            case 1:
                PolicyActivity policyActivity = (PolicyActivity) owner;
                GoogleSignInAccount account = (GoogleSignInAccount) payload;
                Intrinsics.checkNotNullParameter(policyActivity, "this$0");
                Intrinsics.checkNotNullParameter(account, "$account");
                Intrinsics.checkNotNullParameter(task, "task");
                // On failure user stays null and str stays empty, so onSignedIn is always
                // called, with (null, "") when sign-in did not succeed.
                String str = "";
                FirebaseUser user = null;
                if (task.isSuccessful()) {
                    Log.d("GoogleActivity", "signInWithCredential:success");
                    // getResult is only read after the success check, because on a failed task it
                    // would throw.
                    AuthResult result = (AuthResult) task.getResult();
                    user = result.getUser();
                    // The account's e-mail, as the other sign-in paths pass (onSignedIn keeps it on
                    // the user). A null e-mail becomes an empty string, so onSignedIn never gets a
                    // null second argument.
                    String email = account.getEmail();
                    if (email != null) {
                        str = email;
                    } else {
                        str = new String();
                    }
                } else {
                    Exception exception = task.getException();
                    Log.w("GoogleActivity", "signInWithCredential:failure", exception);
                }
                policyActivity.onSignedIn(user, str);
                return;
            case 2:
                final PolicyActivity policyActivity2 = (PolicyActivity) owner;
                String newNickname = (String) payload;
                Intrinsics.checkNotNullParameter(policyActivity2, "this$0");
                Intrinsics.checkNotNullParameter(newNickname, "$nickname");
                Intrinsics.checkNotNullParameter(task, "it");
                Toast.makeText(policyActivity2, R.string.text_set_nickname_success, Toast.LENGTH_LONG).show();
                // Shows the same success toast as kind 0, then passes the nickname to finishLogin
                // with true; nothing is written to preferences in this branch.
                policyActivity2.finishLogin(newNickname, true);
                return;
        }
    }

    public PendingActionListener(AppSettingActivity stringFormatter, String str) {
        this.kind = 0;
        this.owner = stringFormatter;
        this.payload = str;
    }

    /**
     * Kinds 1 and 2 share the owner type, so overload resolution on the payload type,
     * GoogleSignInAccount or String, is what picks the kind.
     */
    public PendingActionListener(PolicyActivity policyActivity, GoogleSignInAccount googleSignInAccount) {
        this.kind = 1;
        this.owner = policyActivity;
        this.payload = googleSignInAccount;
    }

    public PendingActionListener(PolicyActivity policyActivity, String str) {
        this.kind = 2;
        this.owner = policyActivity;
        this.payload = str;
    }
}
