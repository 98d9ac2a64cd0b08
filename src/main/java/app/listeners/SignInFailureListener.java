package app.listeners;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.MappingListFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Failure callback shared by two owners here (kinds 2-3 are library callbacks, in library/). kind
 * is set by the constructor overload and fixes the type of target: 0 PolicyActivity,
 * 1 MappingListFragment. The casts in onFailure rely on this pairing.
 */
public final class SignInFailureListener implements OnFailureListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onFailure(Exception exception) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                PolicyActivity activity = (PolicyActivity) this.target;
                Log.d("GoogleActivity", "Failed Login. Retry to Manually Login.\n"
                        + exception.getLocalizedMessage());
                // Google sign-in options with this app's server client id (R.string.token_google)
                // and the e-mail, then the Google sign-in screen for a manual retry.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.token_google))
                        .requestEmail()
                        .build();
                activity.signInLauncher.launch(GoogleSignIn.getClient(activity, options).getSignInIntent());
                break;
            }
            case 1: {
                MappingListFragment fragment = (MappingListFragment) this.target;
                if(fragment.isVisible()) {
                    Log.w("loadMappingIDFromServer", "Search Failed From Server.");
                    FirebaseCrashlytics.getInstance().log(
                            "WARN: loadMappingIDFromServer: Search Failed From Server.");
                    ProgressBar progressBar = fragment.progress;
                    progressBar.setVisibility(View.GONE);
                    TextView textView = fragment.textStatus;
                    textView.setText(R.string.text_online_not_found_data);
                }
                break;
            }
        }
    }

    /**
     * Kinds 2 (the oh callback) and 3 (RemoteConfigManager) have their constructors in library/.
     */
    public SignInFailureListener(PolicyActivity policyActivity) {
        this.kind = 0;
        this.target = policyActivity;
    }

    public SignInFailureListener(MappingListFragment mappingListFragment) {
        this.kind = 1;
        this.target = mappingListFragment;
    }

}
