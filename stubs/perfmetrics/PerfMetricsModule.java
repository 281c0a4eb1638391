// Stand-in for the Dagger factory of the Firebase Performance service
// (perfmetrics.PerfMetricsModule, not on Maven Central): provides a new PerfMetricsService
// stand-in; the dependencies go unused.
package perfmetrics;

import clock.ClockProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

import logging.PerfLogger;

import providers.ProviderWrapper;

import remoteconfig.RemoteConfigSource;

public final class PerfMetricsModule {

    private PerfMetricsModule() {
    }

    public static Provider<PerfMetricsService> create(Provider<FirebaseApp> firebaseApp,
            Provider<ProviderWrapper<RemoteConfigSource>> remoteConfigSource,
            Provider<ClockProvider> clockProvider, Provider<ProviderWrapper<PerfLogger>> loggerProvider,
            Provider<RemoteConfigManager> remoteConfigManager, Provider<ConfigResolver> configResolver,
            Provider<SessionManager> sessionManager) {
        return PerfMetricsService::new;
    }
}
