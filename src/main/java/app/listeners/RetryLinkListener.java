package app.listeners;

import android.util.Log;

import com.tellaren.shaksapp.PolicyActivity;

/**
 * Failure callback. Kinds 0 and 1 retry sign-in with the stored credential after a failed link.
 * Any other kind turns the failure into a coded error.
 */
public final class RetryLinkListener implements r5.e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final r5.d_2 listener;


    @Override
    public final void e(Exception exception) {
        String message;
        switch(this.kind) {
            case 0: {
                m7.c_2 credential = (m7.c_2) this.first;
                PolicyActivity activity = (PolicyActivity) this.second;
                r5.d_2 loginTask = listener;
                Log.i("GoogleActivity","firebaseAuthWithGoogle: Failed Link. Retry Login...");
                e.l_2.g(f9.a_2.a).e(credential).d(activity, loginTask);
                break;
            }
            case 1: {
                m7.c_2 credential = (m7.c_2) this.first;
                PolicyActivity activity = (PolicyActivity) this.second;
                r5.d_2 loginTask = listener;
                Log.i("GoogleActivity","firebaseAuthWithGoogle: Failed Link. Retry Login...");
                e.l_2.g(f9.a_2.a).e(credential).d(activity, loginTask);
                break;
            }
            default: {
                li.n_2 holder = (li.n_2) this.first;
                m7.q_2 user = (m7.q_2) this.second;
                r5.d_2 completeListener = this.listener;
                // Checks run in order, so an over-limit count wins. For example, v = 11 reports
                // "err_mapping_count_over10" even for an anonymous user. The original exception is
                // dropped, and the listener gets only the code.
                if(holder.v > 10) {
                    message = "err_mapping_count_over10";
                } else if(user.X()) {
                    message = "err_anonymous_user";
                } else
                    message = "err_unknown";
                completeListener.a(r5.l_2.e(new Exception(message)));
                break;
            }
        }
    }

    public RetryLinkListener(li.n_2 holder, m7.q_2 user, r5.d_2 listener) {
        this.kind = 2;
        this.first = holder;
        this.second = user;
        this.listener = listener;
    }

    /**
     * i becomes kind. Only 0 and 1 match this constructor's argument types.
     */
    public RetryLinkListener(m7.c_2 credential, PolicyActivity activity, r5.d_2 loginTask, int i) {
        this.kind = i;
        this.first = credential;
        this.second = activity;
        this.listener = loginTask;
    }


}
