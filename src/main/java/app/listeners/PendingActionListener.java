package app.listeners;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.function.ValueFunction;
import async.ResultListener;
import async.Task;
import auth.AuthResult;
import auth.User2;
import runtime.Intrinsics;

/**
 * One listener class serves four callbacks. The constructor used fixes kind, and kind picks the
 * branch in onComplete and the types owner and payload are cast to.
 */
public final class PendingActionListener implements ResultListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    @Override
    public final void onComplete(Task task) {
        // Each branch casts owner and payload to the types its constructor took, so kind and the
        // stored objects must stay paired or the casts throw ClassCastException.
        switch (kind) {
            case 0:
                AppSettingActivity settingActivity = (AppSettingActivity) owner;
                String nickname = (String) payload;
                ValueFunction[] properties = AppSettingActivity.propertyRefs;
                Intrinsics.checkNotNullParameter(settingActivity, "this$0");
                Intrinsics.checkNotNullParameter(nickname, "$nickname");
                Intrinsics.checkNotNullParameter(task, "it");
                Toast.makeText(settingActivity, R.string.text_set_nickname_success, Toast.LENGTH_LONG).show();
                SharedPreferences sharedPreferences = settingActivity.preferences;
                // preferences must be set before this callback runs. If it is still null, this
                // branch always throws and nothing is saved.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                    throw null;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("nickname", nickname);
                // apply() returns before the value reaches disk, so a read right after sees it in
                // memory only.
                editor.apply();
                return;
            case 1:
                PolicyActivity policyActivity = (PolicyActivity) owner;
                GoogleSignInAccount account = (GoogleSignInAccount) payload;
                int marker = PolicyActivity.initMarker;
                Intrinsics.checkNotNullParameter(policyActivity, "this$0");
                Intrinsics.checkNotNullParameter(account, "$account");
                Intrinsics.checkNotNullParameter(task, "task");
                // On failure user stays null and str stays empty, so handleSignIn is always
                // called, with (null, "") when sign-in did not succeed.
                String str = "";
                User2 user = null;
                if (task.isSuccessful()) {
                    Log.d("GoogleActivity", "signInWithCredential:success");
                    AuthResult result = (AuthResult) task.getResult();
                    user = result.getUser();
                    String idToken = account.y;
                    // A null from the account field becomes an empty string, so handleSignIn never
                    // gets a null second argument.
                    if (idToken != null) {
                        str = idToken;
                    } else {
                        str = new String();
                    }
                } else {
                    Exception exception = task.getException();
                    Log.w("GoogleActivity", "signInWithCredential:failure", exception);
                }
                policyActivity.handleSignIn(user, str);
                return;
            case 2:
                final PolicyActivity policyActivity2 = (PolicyActivity) owner;
                String newNickname = (String) payload;
                int policyMarker = PolicyActivity.initMarker;
                Intrinsics.checkNotNullParameter(policyActivity2, "this$0");
                Intrinsics.checkNotNullParameter(newNickname, "$nickname");
                Intrinsics.checkNotNullParameter(task, "it");
                Toast.makeText(policyActivity2, R.string.text_set_nickname_success, Toast.LENGTH_LONG).show();
                policyActivity2.updateNickname(newNickname, true);
                return;
        }
    }

    public PendingActionListener(AppSettingActivity stringFormatter, String str) {
        this.kind = 0;
        this.owner = stringFormatter;
        this.payload = str;
    }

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
