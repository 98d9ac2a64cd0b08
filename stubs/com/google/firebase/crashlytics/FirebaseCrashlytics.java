// Stand-in for firebase-crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics: writes
// each call to logcat and keeps the log lines, recorded exceptions and custom keys in memory.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** What the app reported, oldest first. */
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> recordedExceptions = new ArrayList<>();
    public final Map<String, String> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        Log.d(TAG, message);
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
        recordedExceptions.add(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        Log.d(TAG, "setCustomKey " + key + " = " + value);
        customKeys.put(key, value);
    }
}
