// Stand-in for firebase-perf's com.google.firebase.perf.metrics.Trace: a named span whose start
// and stop times are kept (elapsed realtime, milliseconds).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public final class Trace {
    private final String name;
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void start() {
        // Calling start again restarts the span here, whereas Firebase's Trace logs that it has
        // already started and keeps its first start time.
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startTime < 0) {
            Log.w("FirebasePerformance", "Trace '" + name + "' stopped before it started");
            return;
        }
        stopTime = SystemClock.elapsedRealtime();
        Log.d("FirebasePerformance", "Trace '" + name + "': " + (stopTime - startTime) + " ms");
    }

    public synchronized long getDurationMillis() {
        return stopTime < 0 ? -1 : stopTime - startTime;
    }
}
