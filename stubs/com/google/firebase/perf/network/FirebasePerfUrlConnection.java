// Stand-in for firebase-perf's com.google.firebase.perf.network.FirebasePerfUrlConnection: the
// connection is passed through unmeasured.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
