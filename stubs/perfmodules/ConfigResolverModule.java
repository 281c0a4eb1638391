// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.ConfigResolverModule,
// not on Maven Central): provides a new ConfigResolver stand-in.
package perfmodules;

import com.google.firebase.perf.config.ConfigResolver;

import javax.inject.Provider;

public final class ConfigResolverModule {

    private ConfigResolverModule() {
    }

    public static Provider<ConfigResolver> create(PerfModule module) {
        return ConfigResolver::new;
    }
}
