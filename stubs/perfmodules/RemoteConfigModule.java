// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.RemoteConfigModule,
// not on Maven Central): provides a new RemoteConfigManager stand-in.
package perfmodules;

import com.google.firebase.perf.config.RemoteConfigManager;

import javax.inject.Provider;

public final class RemoteConfigModule {

    private RemoteConfigModule() {
    }

    public static Provider<RemoteConfigManager> create(PerfModule module) {
        return RemoteConfigManager::new;
    }
}
