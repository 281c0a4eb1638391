/*
 * Sets up RxJava's single, computation, io and new-thread schedulers once, when the class loads,
 * by giving supplier callables to the RxJavaPlugins init methods. Each supplier returns a
 * scheduler built lazily in its own holder class. Only the io result is kept, and getScheduler
 * returns it through the current io hook.
 */
package app.rx.schedulers;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Holds the shared scheduler instances, created through {@link RxJavaPlugins}.
 */
public final class SchedulerHolder {

    /**
     * The stored scheduler is passed through onIoScheduler on every call rather than returned
     * directly.
     */
    public static Scheduler getScheduler() {
        return RxJavaPlugins.onIoScheduler(scheduler);
    }

    /**
     * Assigned once in the static block; it holds IoHolder's IoScheduler unless an init handler
     * registered with RxJavaPlugins returns a different scheduler.
     */
    public static final Scheduler scheduler;
    static {
        // These run once, in this order, when the class loads; only the io result is kept
        // in scheduler.
        RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        scheduler = RxJavaPlugins.initIoScheduler(new NewThreadSupplier());
        io.reactivex.internal.schedulers.TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new TrampolineSupplier());
    }

    /**
     * Each holder class loads, and so builds its scheduler, only when a supplier's call first
     * reads it, which happens during the init calls in the static block.
     */
    public static final class SingleHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    public static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    public static final class ComputationHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    public static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    public static final class IoHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    /**
     * Returns the IoScheduler from IoHolder and is the supplier passed to initIoScheduler.
     */
    public static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    /**
     * Builds a NewThreadScheduler, which TrampolineSupplier hands to initNewThreadScheduler.
     */
    public static final class TrampolineHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    public static final class TrampolineSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return TrampolineHolder.scheduler;
        }
    }
}
