// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.LoggerModule, not on
// Maven Central): provides a new ProviderWrapper<PerfLogger> stand-in.
package perfmodules;

import logging.PerfLogger;

import providers.ProviderWrapper;

import javax.inject.Provider;

public final class LoggerModule {

    private LoggerModule() {
    }

    public static Provider<ProviderWrapper<PerfLogger>> create(PerfModule module) {
        return ProviderWrapper::new;
    }
}
