/*
 * Routes clicks on the policy screen by index: 0 forwards the click to the agree-all box, 1 copies
 * that box's state to the three individual boxes, and any other index starts a login. Login
 * proceeds only when both required boxes are checked. It then hides the login options, disables
 * the state button, and starts either One Tap sign-in for the sign-in button or anonymous Firebase
 * sign-in for the anonymous button, each result going to its own listener.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Click dispatcher for {@link PolicyActivity}.
 */
public final class PolicyClickListener implements View.OnClickListener {

    public final int index;

    public final PolicyActivity activity;

    public PolicyClickListener(PolicyActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch(this.index) {
            /* Forward the click to the agree-all check */
            case 0 : {
                // performClick toggles the box and invokes its click listener, just as a real tap
                // would.
                this.activity.allCheck().performClick();
                break;
            }

            /* When the agree-all check is clicked, copy its state to the others */
            case 1 : {
                final var activity = this.activity;

                // The boxes follow agree-all both ways: checking it sets all three, and unchecking
                // it clears all three, the optional one included.
                activity.firstRequiredCheck().setChecked(activity.allCheck().isChecked());
                activity.secondRequiredCheck().setChecked(activity.allCheck().isChecked());
                activity.optionalCheck().setChecked(activity.allCheck().isChecked());
                // Only a checked agree-all moves the panel to state 3; unchecking leaves the panel
                // state as it was.
                if (activity.allCheck().isChecked()) {
                    activity.agreementPanel().setState(3);
                }
                break;
            }

            /* When a login button is clicked */
            default : {
                final var activity = this.activity;

                Log.i("GoogleActivity", "onClick: " + view.getId());
                // The optional box plays no part in this check.
                if (activity.firstRequiredCheck().isChecked() && activity.secondRequiredCheck().isChecked()) {
                    activity.loginOptionsLayout().setVisibility(View.GONE);
                    activity.loginStateButton().setEnabled(false);
                    activity.loginStateButton().setText(R.string.text_now_login);
                    // Only the anonymous and sign-in ids start a sign-in; any other id has still
                    // hidden the options and disabled the button above.
                    int id = view.getId();
                    if (id != R.id.button_anonymous) {
                        if (id == R.id.sign_in_button) {
                            // One Tap with the stored request; success, failure and cancel each get
                            // their own listener.
                            activity.oneTapClient.beginSignIn(activity.signInRequest)
                                    .addOnSuccessListener(activity, new ResultCallback(activity))
                                    .addOnFailureListener(activity, new SignInFailureListener(activity))
                                    .addOnCanceledListener(activity, new CancelLoginCallback(activity, 1));
                        }
                    } else {
                        // The result of the anonymous sign-in is reported to LoginStatusListener
                        // with index 0.
                        FirebaseAuth.getInstance().signInAnonymously()
                                .addOnCompleteListener(new LoginStatusListener(activity, 0));
                    }
                } else {
                    // If either required box is unchecked, the login views are left untouched and
                    // remindAgreement is called instead.
                    activity.remindAgreement();
                }
                break;
            }
        }
    }
}
