package app.listeners;

import android.util.Log;
import android.view.View;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;

import java.util.Objects;

import api.TaskApiCall;
import calls.BeginSignInCall;
import common.Feature;
import firebase.Firebase;
import services.AuthServices;
import signin.SignInClient;
import signin.SignInRequest;
import signinimpl.SignInClientImpl;
import signinimpl.SignInFeatures;
import tasks.CompletableTask;
import tasks.Task;
import tasks.TaskExecutors;

/**
 * Click dispatcher for {@link PolicyActivity}.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PolicyClickListener implements View.OnClickListener {

    public final int index;

    public final PolicyActivity activity;

    public PolicyClickListener(PolicyActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Index 0 forwards to the agree-all check, index 1 is that check's own handler, and every
        // other index is a login button.
        switch(this.index) {
            /* Forward the click to the agree-all check */
            case 0 : {
                // performClick toggles the check and runs its click listener, the same as a real
                // tap.
                this.activity.allCheck().performClick();
                break;
            }

            /* When the agree-all check is clicked, copy its state to the others */
            case 1 : {
                final var activity = this.activity;

                // allCheck is read again each time, and all three boxes end up with its state.
                activity.firstRequiredCheck().setChecked(activity.allCheck().isChecked());
                activity.secondRequiredCheck().setChecked(activity.allCheck().isChecked());
                activity.optionalCheck().setChecked(activity.allCheck().isChecked());
                // Only checking advances the panel; unchecking leaves its state alone.
                if (activity.allCheck().isChecked()) {
                    activity.agreementPanel().setState(3);
                }
                break;
            }

            /* When a login button is clicked */
            default : {
                final var activity = this.activity;

                Log.i("GoogleActivity", "onClick: " + view.getId());
                // Login is gated on both required checks; the optional one is not consulted.
                // Otherwise the user is reminded.
                if (activity.firstRequiredCheck().isChecked() && activity.secondRequiredCheck().isChecked()) {
                    activity.loginOptionsLayout().setVisibility(View.GONE);
                    activity.loginStateButton().setEnabled(false);
                    activity.loginStateButton().setText(R.string.text_now_login);
                    int id = view.getId();
                    // The anonymous button signs in through Firebase and sign_in_button uses
                    // one-tap. Any other id only hides the options and disables the state button.
                    if (id != R.id.button_anonymous) {
                        if (id == R.id.sign_in_button) {
                            SignInClient client = activity.oneTapClient;
                            SignInRequest request = activity.signInRequest;

                            // Copy the request with the client's session id and start the sign in.
                            SignInClientImpl clientImpl = (SignInClientImpl) client;
                            new SignInRequest.PasswordOptions(false);
                            new SignInRequest.IdTokenOptions(false, null, null, true, null, null, false);
                            SignInRequest.IdTokenOptions idTokenOptions = request.idTokenOptions;
                            // Both option sets must be present in the stored request, or this
                            // throws NullPointerException after the login UI is already hidden.
                            Objects.requireNonNull(idTokenOptions, "null reference");
                            SignInRequest.PasswordOptions passwordOptions = request.passwordOptions;
                            Objects.requireNonNull(passwordOptions, "null reference");
                            boolean autoSelectEnabled = request.autoSelectEnabled;
                            int theme = request.theme;
                            String sessionId = clientImpl.sessionId;
                            // Keeps the stored request's settings but takes the session id from
                            // the client.
                            SignInRequest sessionRequest = new SignInRequest(
                                    passwordOptions, idTokenOptions, sessionId, autoSelectEnabled, theme);
                            TaskApiCall.Builder builder = new TaskApiCall.Builder<>();
                            builder.features = new Feature[]{SignInFeatures.BEGIN_SIGN_IN};
                            builder.call = new BeginSignInCall(clientImpl, sessionRequest);
                            builder.autoResolve = false;
                            builder.methodKey = 1553;
                            Task task = clientImpl.execute(0, builder.build());
                            // Success, failure and cancel each get their own listener; the cancel
                            // listener goes through CompletableTask on the main thread.
                            task.addOnSuccessListener(activity, new SignInSuccessListener(activity));
                            task.addOnFailureListener(activity, new SignInFailureListener(activity));
                            PolicyCanceledListener canceledListener = new PolicyCanceledListener(activity, 1);
                            ((CompletableTask) task).addOnCanceledListener(TaskExecutors.MAIN_THREAD, canceledListener);
                        }
                    } else {
                        AuthServices.auth(Firebase.INSTANCE).signInAnonymously()
                                .addOnCompleteListener(new PolicyCompleteListener(activity, 0));
                    }
                } else {
                    activity.agreementPanel().remindAgreement();
                }
                break;
            }
        }
    }
}
