/*
 * Reacts to finished Play services tasks in one of two ways chosen by the constructor used. Kind 0
 * takes a task whose result is a push token string and hands it to ChannelIO, logging the failure
 * to Crashlytics otherwise. Kind 1 runs after a HomeFragment update check and, while the fragment
 * is attached, either offers a new-version dialog or shows the latest update notes, depending on
 * latestVersionCode and stored preferences.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.home.HomeFragment;
import com.dordavel.channel.plugin.android.ChannelIO;

import java.util.HashMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gamepad2.DialogClickListener;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateTaskListener implements OnCompleteListener {

    public final Object target;
    public final int kind;

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                HashMap hashMap = (HashMap) this.target;
                Intrinsics.checkNotNullParameter(hashMap, "$userMap");
                Intrinsics.checkNotNullParameter(task, "task");
                // On failure the exception message, or null when the task carries none, is
                // appended to the log line, and no token is registered.
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    String message = Intrinsics.stringPlus("getInstanceId failed\n", exception != null ? exception.getMessage() : null);
                    Intrinsics.checkNotNullParameter(message, "msg");
                    FirebaseCrashlytics.getInstance().log("INFO: Firebase: " + message);
                    return;
                }
                // The cast assumes the task's result is the token as a String; any other result
                // type throws ClassCastException.
                ChannelIO.initPushToken((String) task.getResult());
                return;
            default:
                HomeFragment fragment = (HomeFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(task, "it");
                // Nothing happens for a failed task or when getContext returns null because the
                // fragment is detached.
                if (task.isSuccessful()) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        // Above 77 the new-version dialog is shown unless the updateAppNews
                        // preference is false; it defaults to true, so with no stored value and
                        // latestVersionCode 80 the dialog appears. If that preference is false,
                        // control falls through to the check for exactly 77, which then fails, so
                        // nothing is shown.
                        if (fragment.latestVersionCode > 77) {
                            SharedPreferences sharedPreferences = fragment.preferences;
                            if (sharedPreferences == null) {
                                // A null preferences field throws
                                // UninitializedPropertyAccessException here rather than a
                                // NullPointerException; the same holds for latestUpdate and
                                // latestUpdateMessage below.
                                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                                throw null;
                            } else if (sharedPreferences.getBoolean("updateAppNews", true)) {
                                new AlertDialog.Builder(context).setIcon(R.drawable.ic_shaks_gamepad_logo).setTitle(R.string.notice_new_version).setMessage(R.string.notice_new_version_desc).setPositiveButton(android.R.string.ok, new DialogClickListener(fragment, context)).create().show();
                                return;
                            }
                        }
                        // At exactly 77 the update notes are shown only when the stored updateNews
                        // value differs from latestUpdate; for example, with no stored value the
                        // default 1.0 is compared, so a latestUpdate of 1.2 leads to
                        // showLatestUpdate with 1.2 and the stored message.
                        if (fragment.latestVersionCode == 77) {
                            SharedPreferences sharedPreferences2 = fragment.preferences;
                            if (sharedPreferences2 != null) {
                                String string = sharedPreferences2.getString("updateNews", "1.0");
                                String latestUpdate = fragment.latestUpdate;
                                if (latestUpdate == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("latestUpdate");
                                    throw null;
                                } else if (!Intrinsics.areEqual(string, latestUpdate)) {
                                    String update = fragment.latestUpdate;
                                    if (update == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("latestUpdate");
                                        throw null;
                                    }
                                    String updateMessage = fragment.latestUpdateMessage;
                                    if (updateMessage != null) {
                                        fragment.showLatestUpdate(update, updateMessage);
                                        return;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("latestUpdateMessage");
                                        throw null;
                                    }
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                                throw null;
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }

    public UpdateTaskListener(HashMap hashMap) {
        this.kind = 0;
        this.target = hashMap;
    }

    public UpdateTaskListener(HomeFragment target) {
        this.kind = 1;
        this.target = target;
    }
}
