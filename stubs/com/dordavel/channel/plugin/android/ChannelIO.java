// Stand-in for the chat-support SDK's ChannelIO (com.dordavel.channel.plugin.android): no chat
// server; boot answers its callback with the booted user, and the tracked events, pages, tags,
// profile updates and push token are logged and kept in memory.
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.util.Log;

import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.callback.UserUpdateCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.model.User;
import com.dordavel.channel.plugin.android.open.model.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChannelIO {
    private static final String TAG = "ChannelIO";

    /** One tracked event: its name and properties. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> properties;

        TrackedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final List<TrackedEvent> trackedEvents = new ArrayList<>();
    public static final List<String> pages = new ArrayList<>();
    private static User user;
    private static String pushToken;

    private ChannelIO() {
    }

    /** A boot without a plugin key answers NOT_INITIALIZED. */
    public static synchronized void boot(BootConfig config, BootCallback callback) {
        if (config.getPluginKey() == null || config.getPluginKey().isEmpty()) {
            Log.w(TAG, "boot without a plugin key");
            if (callback != null) {
                callback.onComplete(BootStatus.NOT_INITIALIZED, null);
            }
            return;
        }
        user = new User(config.getMemberId(), config.getProfile() == null ? null : config.getProfile().toMap(), new ArrayList<>());
        Log.i(TAG, "boot " + config.getMemberId());
        if (callback != null) {
            callback.onComplete(BootStatus.SUCCESS, user);
        }
    }

    public static synchronized boolean isBooted() {
        return user != null;
    }

    public static synchronized void track(String eventName, Map<String, Object> properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
        trackedEvents.add(new TrackedEvent(eventName, properties == null ? null : new HashMap<>(properties)));
    }

    public static synchronized void setPage(String page) {
        Log.d(TAG, "setPage " + page);
        pages.add(page);
    }

    /** Merges the profile into the booted user's; before boot the callback gets an error. */
    public static synchronized void updateUser(UserData userData, UserUpdateCallback callback) {
        Exception error = null;
        if (user == null) {
            error = new IllegalStateException("ChannelIO is not booted");
        } else {
            Map<String, Object> profile = user.getProfile() == null ? new HashMap<>() : new HashMap<>(user.getProfile());
            if (userData.getProfileMap() != null) {
                profile.putAll(userData.getProfileMap());
            }
            user = new User(user.getMemberId(), profile, user.getTags());
            Log.d(TAG, "updateUser " + profile);
        }
        if (callback != null) {
            callback.onComplete(error, error == null ? user : null);
        }
    }

    public static synchronized void addTags(String... tags) {
        if (user == null) {
            Log.w(TAG, "addTags before boot: " + Arrays.toString(tags));
            return;
        }
        List<String> all = new ArrayList<>(user.getTags());
        all.addAll(Arrays.asList(tags));
        user = new User(user.getMemberId(), user.getProfile(), all);
    }

    public static synchronized void initPushToken(String token) {
        Log.d(TAG, "initPushToken " + token);
        pushToken = token;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    /** No chat server sends pushes here, so none is ever stored. */
    public static boolean hasStoredPushNotification(Activity activity) {
        return false;
    }

    public static void openStoredPushNotification(Activity activity) {
    }

    /** The messenger screen is the maker's own UI: the stand-in counts the times it is opened. */
    public static int messengerShown = 0;

    public static synchronized void showMessenger(Activity activity) {
        messengerShown++;
    }

    public static synchronized User getUser() {
        return user;
    }
}
