// Stand-in for a Dagger factory of Firebase Performance's module (perfmodules.ProcessStateModule,
// not on Maven Central): provides a new ClockProvider stand-in.
package perfmodules;

import clock.ClockProvider;

import javax.inject.Provider;

public final class ProcessStateModule {

    private ProcessStateModule() {
    }

    public static Provider<ClockProvider> create(PerfModule module) {
        return ClockProvider::new;
    }
}
