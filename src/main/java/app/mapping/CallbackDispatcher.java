/*
 * One success listener serves three Firebase tasks, chosen by kind. Kinds 0 and 1 ignore the task
 * result apart from its type and start a fresh read of the backup document, passing that read's
 * completion to the stored listener. Kind 2 finishes an account link by handing the user and the
 * email to PolicyActivity.onSignedIn. The fields first and second hold the two captured objects,
 * and their types depend on kind.
 */
package app.mapping;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Transaction;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackDispatcher implements OnSuccessListener {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Only 0 and 1 suit this constructor: any other kind reaches the default branch, which casts
     * first to PolicyActivity and throws ClassCastException.
     */
    public CallbackDispatcher(DocumentReference backupRecord, OnCompleteListener listener, int kind) {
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
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 0:
                DocumentReference backupRecord = (DocumentReference) this.first;
                OnCompleteListener snapshotMetadataListener = (OnCompleteListener) this.second;
                Unit unit = (Unit) obj;
                Intrinsics.checkNotNullParameter(backupRecord, "$backupRecord");
                Intrinsics.checkNotNullParameter(snapshotMetadataListener, "$listener");
                backupRecord.get().addOnCompleteListener(snapshotMetadataListener);
                return;
            // Kind 1 makes the same read as kind 0; only the expected result type differs, a
            // Transaction, as returned by the apply methods of MappingCreateTransaction and
            // MappingUpdateTransaction.
            case 1:
                DocumentReference userRecord = (DocumentReference) this.first;
                OnCompleteListener metadataListener = (OnCompleteListener) this.second;
                Transaction transaction = (Transaction) obj;
                Intrinsics.checkNotNullParameter(userRecord, "$backupRecord");
                Intrinsics.checkNotNullParameter(metadataListener, "$listener");
                userRecord.get().addOnCompleteListener(metadataListener);
                return;
            default:
                PolicyActivity activity = (PolicyActivity) this.first;
                GoogleSignInAccount account = (GoogleSignInAccount) this.second;
                // obj must be an AuthResult; this branch runs for kind 2, which only the second
                // constructor sets.
                AuthResult result = (AuthResult) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(account, "$account");
                Log.d("GoogleActivity", "linkWithCredential:success");
                FirebaseUser user = result.getUser();
                String emailAddress = account.getEmail();
                // A null email is passed as an empty string, so onSignedIn never gets null
                // from here.
                activity.onSignedIn(user, emailAddress == null ? new String() : emailAddress);
        }
    }
}
