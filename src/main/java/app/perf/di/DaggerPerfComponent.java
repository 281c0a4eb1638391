/*
 * Wires the performance-monitoring object graph from a single PerfModule. initialize gets one
 * provider per dependency from the module factories, then passes them all to the metrics-service
 * factory, so the dependency fields must be assigned first. The metrics-service provider is
 * wrapped in DoubleCheck, so the service is created lazily on first request and shared for the
 * component's lifetime. The Builder requires a module to be supplied before build.
 */
package app.perf.di;

import clock.ClockProvider;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

import logging.PerfLogger;

import perfmetrics.PerfMetricsModule;
import perfmetrics.PerfMetricsService;

import perfmodules.ConfigResolverModule;
import perfmodules.FirebaseAppModule;
import perfmodules.LoggerModule;
import perfmodules.PerfModule;
import perfmodules.ProcessStateModule;
import perfmodules.RemoteConfigManagerProviderModule;
import perfmodules.RemoteConfigModule;
import perfmodules.SessionModule;

import providers.ProviderWrapper;

import remoteconfig.RemoteConfigSource;

public final class DaggerPerfComponent implements PerfComponent {
  public Provider<com.google.firebase.FirebaseApp> firebaseApp;

  public Provider<ProviderWrapper<RemoteConfigSource>> remoteConfigSource;

  public Provider<ClockProvider> clockProvider;

  public Provider<ProviderWrapper<PerfLogger>> loggerProvider;

  public Provider<RemoteConfigManager> remoteConfigManager;

  public Provider<com.google.firebase.perf.config.ConfigResolver> perfConfigProvider;

  public Provider<SessionManager> sessionManager;

  public Provider<PerfMetricsService> perfMetricsService;

  public DaggerPerfComponent(PerfModule perfModuleParam) {

    initialize(perfModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Repeated calls return the same instance through the DoubleCheck provider.
   */
  @Override
  public PerfMetricsService getPerfMetricsService() {
    return perfMetricsService.get();
  }

  /**
   * Only perfMetricsService is memoized here; the other providers are used as the factories return
   * them.
   */
  public final void initialize(final PerfModule perfModuleParam) {
    this.firebaseApp = FirebaseAppModule.create(perfModuleParam);
    this.remoteConfigSource = RemoteConfigManagerProviderModule.create(perfModuleParam);
    this.clockProvider = ProcessStateModule.create(perfModuleParam);
    this.loggerProvider = LoggerModule.create(perfModuleParam);
    this.remoteConfigManager = RemoteConfigModule.create(perfModuleParam);
    this.perfConfigProvider = ConfigResolverModule.create(perfModuleParam);
    this.sessionManager = SessionModule.create(perfModuleParam);
    this.perfMetricsService =
        dagger.internal.DoubleCheck.provider(
            PerfMetricsModule.create(
                firebaseApp,
                remoteConfigSource,
                clockProvider,
                loggerProvider,
                remoteConfigManager,
                perfConfigProvider,
                sessionManager));
  }

  public static final class Builder {
    public PerfModule module;

    public Builder() {}

    public PerfComponent build() {
      // Throws IllegalStateException if setModule was never called.
      dagger.internal.Preconditions.checkBuilderRequirement(module, PerfModule.class);
      return new DaggerPerfComponent(module);
    }

    public Builder setModule(PerfModule module) {
      // A null module is rejected immediately with NullPointerException.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
