package app.mapping;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * kind picks the callback. 0 and 1 take a record and listener, and 2 takes the account-link
 * result.
 */
public final class CallbackDispatcher implements r5.f_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Only 0 or 1 fit this constructor. Any other kind reaches the default branch, where casting
     * first to PolicyActivity throws ClassCastException.
     */
    public CallbackDispatcher(com.google.firebase.firestore.a_2 backupRecord, r5.d_2 listener, int kind) {
        this.kind = kind;
        this.first = backupRecord;
        this.second = listener;
    }

    public CallbackDispatcher(PolicyActivity policyActivity, GoogleSignInAccount googleSignInAccount) {
        this.kind = 2;
        this.first = policyActivity;
        this.second = googleSignInAccount;
    }

    @Override
    public final void a(Object obj) {
        switch (this.kind) {
            case 0:
                com.google.firebase.firestore.a_2 backupRecord = (com.google.firebase.firestore.a_2) this.first;
                r5.d_2 snapshotMetadataListener = (r5.d_2) this.second;
                zh.h_2 unit = (zh.h_2) obj;
                p1.x_2.e(backupRecord, "$backupRecord");
                p1.x_2.e(snapshotMetadataListener, "$listener");
                backupRecord.b().f(snapshotMetadataListener);
                return;
            case 1:
                com.google.firebase.firestore.a_2 userRecord = (com.google.firebase.firestore.a_2) this.first;
                r5.d_2 metadataListener = (r5.d_2) this.second;
                com.google.firebase.firestore.i_2 transaction = (com.google.firebase.firestore.i_2) obj;
                p1.x_2.e(userRecord, "$backupRecord");
                p1.x_2.e(metadataListener, "$listener");
                userRecord.b().f(metadataListener);
                return;
            default:
                PolicyActivity activity = (PolicyActivity) this.first;
                GoogleSignInAccount account = (GoogleSignInAccount) this.second;
                m7.d_2 result = (m7.d_2) obj;
                p1.x_2.e(activity, "this$0");
                p1.x_2.e(account, "$account");
                Log.d("GoogleActivity", "linkWithCredential:success");
                m7.q_2 user = result.F();
                String emailAddress = account.y;
                // A null email is passed as an empty string, so onAccountLinked never gets null
                // from here.
                activity.onAccountLinked(user, emailAddress == null ? new String() : emailAddress);
        }
    }
}
