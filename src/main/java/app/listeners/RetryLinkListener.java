/*
 * Failure callback for Firebase sign-in and link tasks, with its behaviour fixed by kind. Kinds 0
 * and 1 act the same: they retry by signing in with the stored credential and attach listener to
 * that new task. Kind 2, set only by the IntRef constructor, does not retry; it turns the failure
 * into an error code and hands listener a failed task. The types held in first and second differ
 * per kind, and the casts in onFailure depend on the constructor used.
 */
package app.listeners;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Ref;

public final class RetryLinkListener implements OnFailureListener {
    /**
     * The credential constructor must get 0 or 1; any other value sends it to the default branch,
     * whose casts expect an IntRef and a FirebaseUser.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final OnCompleteListener listener;


    @Override
    public final void onFailure(Exception exception) {
        String message;
        switch(this.kind) {
            case 0: {
                AuthCredential credential = (AuthCredential) this.first;
                PolicyActivity activity = (PolicyActivity) this.second;
                OnCompleteListener loginTask = listener;
                Log.i("GoogleActivity","firebaseAuthWithGoogle: Failed Link. Retry Login...");
                // Registering with the activity scopes the listener to it, so the listener is
                // removed when the activity stops.
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, loginTask);
                break;
            }
            case 1: {
                AuthCredential credential = (AuthCredential) this.first;
                PolicyActivity activity = (PolicyActivity) this.second;
                OnCompleteListener loginTask = listener;
                Log.i("GoogleActivity","firebaseAuthWithGoogle: Failed Link. Retry Login...");
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, loginTask);
                break;
            }
            default: {
                Ref.IntRef holder = (Ref.IntRef) this.first;
                FirebaseUser user = (FirebaseUser) this.second;
                OnCompleteListener completeListener = this.listener;
                // Checks run in order, so an over-limit count wins. For example, element = 11 reports
                // "err_mapping_count_over10" even for an anonymous user. The original exception is
                // dropped, and the listener gets only the code.
                if(holder.element > 10) {
                    message = "err_mapping_count_over10";
                } else if(user.isAnonymous()) {
                    message = "err_anonymous_user";
                } else
                    message = "err_unknown";
                // Tasks.forException gives listener an already failed task, so it takes the same
                // failure path as a real task would.
                completeListener.onComplete(Tasks.forException(new Exception(message)));
                break;
            }
        }
    }

    public RetryLinkListener(Ref.IntRef holder, FirebaseUser user, OnCompleteListener listener) {
        this.kind = 2;
        this.first = holder;
        this.second = user;
        this.listener = listener;
    }

    public RetryLinkListener(AuthCredential credential, PolicyActivity activity, OnCompleteListener loginTask, int i) {
        this.kind = i;
        this.first = credential;
        this.second = activity;
        this.listener = loginTask;
    }


}
