// Stand-in for firebase-perf's com.google.firebase.perf.network.FirebasePerfUrlConnection: the
// connection is passed through unmeasured, and kept (public list).
package com.google.firebase.perf.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebasePerfUrlConnection {
    public static final List<Object> connections = new CopyOnWriteArrayList<>();

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        connections.add(connection);
        return connection;
    }
}
