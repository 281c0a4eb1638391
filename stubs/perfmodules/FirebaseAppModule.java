// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.FirebaseAppModule,
// not on Maven Central): provides a new FirebaseApp stand-in.
package perfmodules;

import com.google.firebase.FirebaseApp;

import javax.inject.Provider;

public final class FirebaseAppModule {

    private FirebaseAppModule() {
    }

    public static Provider<FirebaseApp> create(PerfModule module) {
        return FirebaseApp::new;
    }
}
