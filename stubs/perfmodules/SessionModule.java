// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.SessionModule, not on
// Maven Central): provides a new SessionManager stand-in.
package perfmodules;

import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

public final class SessionModule {

    private SessionModule() {
    }

    public static Provider<SessionManager> create(PerfModule module) {
        return SessionManager::new;
    }
}
