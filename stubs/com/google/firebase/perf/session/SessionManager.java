// Stand-in for com.google.firebase.perf.session.SessionManager (firebase-perf internal, not on
// Maven Central): only the type its Dagger component provides.
package com.google.firebase.perf.session;

public class SessionManager {
}
