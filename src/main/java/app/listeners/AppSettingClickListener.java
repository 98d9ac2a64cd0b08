/*
 * Reacts to dialog button presses on the settings screen, choosing the action by index: 0 signs
 * the user out and returns to the policy screen, and any other index resets the stored
 * preferences. The listener reads the activity's preferences and nickname, and ignores the which
 * argument passed by the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Click dispatcher for {@link AppSettingActivity}.
 */
public final class AppSettingClickListener implements DialogInterface.OnClickListener {

    public final int index;

    public final AppSettingActivity activity;

    public AppSettingClickListener(AppSettingActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.index) {
            /* Sign out a non-anonymous user and go back to the policy screen. */
            case 0 : {
                final var activity = this.activity;

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // With no current user nothing happens here: the activity stays open and no
                // navigation takes place.
                if (user != null) {
                    // Anonymous users are not signed out, but they still leave for the policy
                    // screen below.
                    if (!user.isAnonymous()) {
                        FirebaseAuth.getInstance().signOut();
                    }
                    activity.finish();
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing policy screen in the back stack
                    // to the front and clears the activities above it, instead of stacking a
                    // second one.
                    activity.startActivity(new Intent(activity, PolicyActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            }

            /* Reset the settings, keeping the nickname. */
            default : {
                final var activity = this.activity;

                dialog.dismiss();
                SharedPreferences.Editor editor = activity.preferences.edit();
                // An editor applies clear() before its puts whatever the call order, so after
                // apply only analytics, crashlytics and nickname remain, and the subscribe setting
                // and every other key are gone.
                editor.clear();
                editor.putBoolean("analytics", true);
                editor.putBoolean("crashlytics", true);
                editor.putString("nickname", activity.getNickname());
                editor.apply();
                break;
            }
        }
    }
}
