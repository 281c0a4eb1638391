// Stand-in for a Dagger factory of Firebase Performance's module
// (perfmodules.RemoteConfigManagerProviderModule, not on Maven Central): provides a new
// ProviderWrapper<RemoteConfigSource> stand-in.
package perfmodules;

import providers.ProviderWrapper;

import remoteconfig.RemoteConfigSource;

import javax.inject.Provider;

public final class RemoteConfigManagerProviderModule {

    private RemoteConfigManagerProviderModule() {
    }

    public static Provider<ProviderWrapper<RemoteConfigSource>> create(PerfModule module) {
        return ProviderWrapper::new;
    }
}
