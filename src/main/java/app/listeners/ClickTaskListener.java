/*
 * Handles the completion of Firestore tasks for three callers, chosen by kind: 0 and 1 take a
 * nickname lookup on the settings and policy screens, and 2 takes the result of liking a mapping
 * on navigation_hub. Each public constructor fixes the kind and packs its arguments into the
 * shared Object fields, which onComplete casts back by kind. For a nickname lookup, a successful
 * non-empty result calls requestSetUserName again, a failed task shows a toast, and an empty
 * result writes the nickname to user_list and passes that write to PendingActionListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;
import com.google.firebase.firestore.QuerySnapshot;
import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.open.model.UserData;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;

import app.mapping2.ActionDismissListener;
import com.google.firebase.Timestamp;

/**
 * Completion listener for several tasks: nickname checks, liked mappings,
 * stream calls and storage continuations.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ClickTaskListener implements OnCompleteListener {

    // Selects the branch in onComplete; a value above 2 matches no case, so the completion is
    // ignored.
    public final int kind;

    public final Object target;

    // Holds the nickname String for kinds 0 and 1, and the mapping id for kind 2.
    public final Object nickname;

    // Holds the user id String for kinds 0 and 1; for kind 2 it holds a Runnable, possibly null,
    // that is handed to ActionDismissListener when the dialog is dismissed.
    public final Object userId;

    private ClickTaskListener(
            final int kind,
            final Object target,
            final Object nickname,
            final Object userId) {
        this.kind = kind;
        this.target = target;
        this.nickname = nickname;
        this.userId = userId;
    }

    @Override
    public void onComplete(Task it) {
        final var kind = this.kind;

        final var target = this.target;

        final var nickname = this.nickname;
        final var userId = this.userId;

        switch (kind) {
            case 0 : {
                final var target$ = (AppSettingActivity) target;
                final var nickname$ = (String) nickname;
                final var userId$ = (String) userId;

                // A successful query that finds at least one document is logged as a duplicate
                // nickname, and the activity's requestSetUserName is called again with true as its
                // third argument.
                if (it.isSuccessful() && !((QuerySnapshot) it.getResult()).isEmpty()) {
                    Log.i("AppSettingActivity", "requestSetUserName: duplicated nickname upload.");
                    target$.requestSetUserName(nickname$, userId$, true);
                } else if (!it.isSuccessful()) {
                    Toast.makeText(target$, R.string.text_set_nickname_failure, Toast.LENGTH_LONG).show();
                    String msg = "requestSetUserName: failed upload. canceled?: " + it.isCanceled();
                    Log.w("AppSettingActivity", msg);
                    // The same message goes to logcat and to the Crashlytics log, so it travels
                    // with any later crash report.
                    FirebaseCrashlytics.getInstance().log("WARN: AppSettingActivity: " + msg);
                } else {
                    // Writes the nickname into the document user_list/ plus userId and hands that
                    // update's completion to PendingActionListener (kind 0) with the same nickname.
                    FirebaseFirestore.getInstance()
                            .document("user_list/" + userId$)
                            .update("nickname", nickname$)
                            .addOnCompleteListener(new PendingActionListener(target$, nickname$));
                }
                break;
            }

            case 1 : {
                final var target$ = (PolicyActivity) target;
                final var nickname$ = (String) nickname;
                final var userId$ = (String) userId;

                // Follows the same three-way split as kind 0 for the policy screen, but a failure
                // is only logged to logcat and not to Crashlytics.
                if (it.isSuccessful() && !((QuerySnapshot) it.getResult()).isEmpty()) {
                    Log.i("GoogleActivity", "requestSetUserName: failed upload.");
                    target$.requestSetUserName(nickname$, userId$, true);
                } else if (!it.isSuccessful()) {
                    Toast.makeText(target$, R.string.text_set_nickname_failure, Toast.LENGTH_LONG).show();
                    Log.w("GoogleActivity",
                            "requestSetUserName: failed upload. canceled?: " + it.isCanceled());
                } else {
                    FirebaseFirestore.getInstance()
                            .document("user_list/" + userId$)
                            .update("nickname", nickname$)
                            .addOnCompleteListener(new PendingActionListener(target$, nickname$));
                }
                break;
            }

            case 2 : {
                final var target$ = (navigation_hub) target;
                final var mappingId = (String) nickname;
                final var dismiss = (Runnable) userId;

                // If the fragment is no longer added when the task finishes, no dialog is shown
                // and nothing is stored, even on success.
                if (target$.isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(target$.getContext());
                    builder.setTitle(R.string.text_liked_mapping);
                    if (it.isSuccessful()) {
                        SharedPreferences.Editor editor = target$.preferences.edit();
                        // A new set is filled from the stored one because the set returned by
                        // getStringSet must not be modified; LinkedHashSet keeps the stored order
                        // with the new id last, and an id already present is not added twice.
                        Set<String> liked = new LinkedHashSet<>();
                        Set<String> stored = target$.preferences.getStringSet("liked_mapping_id", Collections.emptySet());
                        if (stored != null) {
                            liked.addAll(stored);
                        }
                        liked.add(mappingId);
                        editor.putStringSet("liked_mapping_id", liked);
                        editor.apply();
                        // Keeps the fragment's in-memory set in step with the stored preference.
                        target$.likedMappingIds.add(mappingId);
                        builder.setMessage(R.string.text_liked_mapping_success);
                    } else {
                        HashMap<String, Object> profile = new HashMap<>();
                        // Seconds times 1000 gives milliseconds at whole-second precision, so 5
                        // seconds becomes 5000.
                        profile.put("lastErrorTime", Timestamp.now().getSeconds() * 1000);
                        ChannelIO.updateUser(new UserData.Builder().setProfileMap(profile).build(), null);
                        Map<String, Object> event = Collections.singletonMap("mappingID", mappingId);
                        // The profile update always runs on failure; only the track event depends
                        // on AppLogger.trackingEnabled.
                        if (AppLogger.trackingEnabled) {
                            ChannelIO.track("Cannot Liked mapping Data", event);
                        }
                        builder.setMessage(target$.getString(R.string.text_liked_mapping_error));
                    }
                    // The OK button uses SignOutDialogListener.DISMISS_NAVIGATION_HUB, while the
                    // dismiss action sits on the dialog's dismiss listener, so it runs however the
                    // dialog is closed.
                    builder.setPositiveButton(android.R.string.ok, SignOutDialogListener.DISMISS_NAVIGATION_HUB);
                    if (dismiss != null) {
                        builder.setOnDismissListener(new ActionDismissListener(target$, dismiss));
                    }
                    builder.create().show();
                }
                break;
            }

        }
    }

    public ClickTaskListener(
            AppSettingActivity activity,
            String nickname,
            String userId) {
        this(0, activity, nickname, userId);
    }

    public ClickTaskListener(PolicyActivity activity, String nickname, String userId) {
        this(1, activity, nickname, userId);
    }

    public ClickTaskListener(navigation_hub hub, String mappingId, Runnable dismiss) {
        this(2, hub, mappingId, dismiss);
    }

}
