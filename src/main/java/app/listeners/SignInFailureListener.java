package app.listeners;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.MappingListFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.perf.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

/**
 * Failure callback shared by four owners. kind is set by the constructor overload and fixes the
 * type of target: 0 PolicyActivity, 1 MappingListFragment, 2 oh.b_2.a_2, 3 RemoteConfigManager.
 * The casts in e rely on this pairing.
 */
public final class SignInFailureListener implements r5.e_2 {
    public final int kind;
    public final Object target;

    @Override
    public final void e(Exception exception) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                PolicyActivity activity = (PolicyActivity) this.target;
                Log.d("GoogleActivity", "Failed Login. Retry to Manually Login.\n"
                        + exception.getLocalizedMessage());
                Bundle bundle = new Bundle();
                String packageName = activity.getPackageName();

                // Rebuilds sign-in options from GoogleSignInOptions.F with this app's client id,
                // then starts SignInHubActivity directly for a manual retry.
                GoogleSignInOptions signInOptions = GoogleSignInOptions.F;
                new HashSet();
                new HashMap();

                Objects.requireNonNull(signInOptions, "null reference");
                ArrayList<Scope> scopeList = signInOptions.w;
                HashSet hashSet = new HashSet(scopeList);
                boolean requestIdToken = signInOptions.z;
                boolean requestServerAuthCode = signInOptions.A;
                String serverClientId = signInOptions.B;
                Account account = signInOptions.x;
                String hostedDomain = signInOptions.C;
                Map<Integer, g4.a_2> scopeAttributeMap =
                        GoogleSignInOptions.R(signInOptions.D);
                String extraOptions = signInOptions.E;

                // isServerClientIdValid is true only when F carries no server client id, or the
                // same one as R.string.token_google.
                String clientId = activity.getString(R.string.token_google);
                com.google.android.gms.common.internal.i_2.e(clientId);
                boolean isServerClientIdValid;
                if(serverClientId == null || serverClientId.equals(clientId)) {
                    isServerClientIdValid = true;
                } else {
                    isServerClientIdValid = false;
                }
                com.google.android.gms.common.internal.i_2.b(isServerClientIdValid,
                        "two different server client ids provided");
                hashSet.add(GoogleSignInOptions.H);
                hashSet.add(GoogleSignInOptions.G);
                if(hashSet.contains(GoogleSignInOptions.K)) {
                    Scope scope = GoogleSignInOptions.J;
                    if(hashSet.contains(scope)) {
                        hashSet.remove(scope);
                    }
                }
                if(account == null || !hashSet.isEmpty()) {
                    hashSet.add(GoogleSignInOptions.I);
                }

                GoogleSignInOptions options = new GoogleSignInOptions(3,
                        new ArrayList(hashSet), account, true,
                        requestIdToken, requestServerAuthCode, clientId, hostedDomain,
                        scopeAttributeMap, extraOptions);
                bundle.putParcelable("config",
                        new SignInConfiguration(packageName,options));
                // The SignInConfiguration sits under "config" in the bundle, and that bundle is
                // itself put under "config" in the intent.
                activity.signInLauncher.a(new Intent(activity, SignInHubActivity.class)
                        .setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                        .putExtra("config", bundle),null);
                break;
            }
            case 1: {
                MappingListFragment fragment = (MappingListFragment) this.target;
                if(fragment.K()) {
                    Log.w("loadMappingIDFromServer", "Search Failed From Server.");
                    e.i_2.a(f9.a_2.a).a(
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
     * Kind numbers do not follow the order of the constructors: RemoteConfigManager gets 3 and the
     * oh callback gets 2.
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
