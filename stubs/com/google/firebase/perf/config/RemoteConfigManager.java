// Stand-in for com.google.firebase.perf.config.RemoteConfigManager (firebase-perf internal, not on
// Maven Central): only the type its Dagger component provides.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
}
