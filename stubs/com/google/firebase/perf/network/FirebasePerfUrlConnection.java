// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase Performance, not rebuilt
// here): hands the connection back unmeasured.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
