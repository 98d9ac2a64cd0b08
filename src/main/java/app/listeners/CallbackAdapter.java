/*
 * Handles the ChannelIO boot result for MainActivity: the activity, a uid, a user map and a
 * Firebase user are held as untyped fields and cast back in onComplete. When the booted user's
 * member ID matches the uid, the result is logged to Crashlytics and a display name is written
 * into the shared map. Whatever the outcome, any stored push notification is opened afterwards.
 */
package app.listeners;

import com.tellaren.shaksapp.MainActivity;
import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.model.User;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds four captured values; each constructor prepares the instance for one of the implemented callbacks.
 */
public final class CallbackAdapter implements BootCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public void onComplete(BootStatus status, User user) {
        MainActivity mainActivity = (MainActivity) this.first;
        String str = (String) this.second;
        Map userMap = (HashMap) this.third;
        FirebaseUser user2 = (FirebaseUser) this.fourth;
        // Each captured value must be non-null; Kotlin's checkNotNull throws a
        // NullPointerException naming the field otherwise, before any logging or map update.
        Intrinsics.checkNotNull(mainActivity, "this$0");
        Intrinsics.checkNotNull(str, "$uid");
        Intrinsics.checkNotNull(userMap, "$userMap");
        Intrinsics.checkNotNull(user2, "$user");
        // areEqual compares null-safely, so a null member ID just skips this block; for member ID
        // abc and status value X the log line reads INFO: ChannelIO: ID: abc result: X.
        if (user != null && Intrinsics.areEqual(user.getMemberId(), str)) {
            StringBuilder builder = new StringBuilder("ID: ");
            builder.append((Object) user.getMemberId());
            builder.append(" result: ");
            builder.append((Object) status.toValue());
            String msg = builder.toString();
            Intrinsics.checkNotNull(msg, "msg");
            FirebaseCrashlytics.getInstance().log("INFO: " + "ChannelIO" + ": " + msg);
            Map<String, Object> profile = user.getProfile();
            // With no profile the map is left unchanged; otherwise username comes from the
            // profile's name, else the Firebase display name, else an empty string, so the key is
            // always set here.
            if (profile != null) {
                Object obj = profile.get("name");
                if (obj == null) {
                    obj = user2.getDisplayName();
                    if (obj == null) {
                        obj = new String();
                    }
                }
                userMap.put("username", obj);
            }
        }
        // Runs whether or not the user matched, so a null user or mismatched ID still opens stored
        // notifications.
        if (ChannelIO.hasStoredPushNotification(mainActivity)) {
            ChannelIO.openStoredPushNotification(mainActivity);
        }
    }

    public CallbackAdapter(MainActivity mainActivity, String str, HashMap hashMap, FirebaseUser user2) {
        this.first = mainActivity;
        this.second = str;
        this.third = hashMap;
        this.fourth = user2;
    }

}
