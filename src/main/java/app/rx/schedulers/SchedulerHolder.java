package app.rx.schedulers;

import java.util.concurrent.Callable;

import app.rx.BaseScheduler;
import app.rx.hooks.SchedulerHooks;

/**
 * Holds the shared scheduler instances, created through {@link SchedulerHooks}.
 */
public final class SchedulerHolder {

    /**
     * The stored scheduler is passed through wrapScheduler on every call rather than returned
     * directly.
     */
    public static BaseScheduler getScheduler() {
        return SchedulerHooks.wrapScheduler(scheduler);
    }

    public static final BaseScheduler scheduler;
    static {
        // These run once, in this order, when the class loads; only the new-thread result is kept
        // in scheduler.
        SchedulerHooks.initSingleScheduler(new SingleSupplier());
        SchedulerHooks.initComputationScheduler(new ComputationSupplier());
        // The supplier passed here yields IoHolder's instance.
        scheduler = SchedulerHooks.initNewThreadScheduler(new NewThreadSupplier());
        io.reactivex.internal.schedulers.h_2.f();
        SchedulerHooks.initTrampolineScheduler(new TrampolineSupplier());
    }

    /**
     * Java initialises each holder class once, on first access, so each instance is built lazily
     * when its supplier is first called.
     */
    public static final class SingleHolder {
        public static final BaseScheduler scheduler = new io.reactivex.internal.schedulers.g_2();
    }

    public static final class SingleSupplier implements Callable<BaseScheduler> {
        @Override
        public BaseScheduler call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    public static final class ComputationHolder {
        public static final BaseScheduler scheduler = new io.reactivex.internal.schedulers.a_2();
    }

    public static final class ComputationSupplier implements Callable<BaseScheduler> {
        @Override
        public BaseScheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    public static final class IoHolder {
        public static final BaseScheduler scheduler = new io.reactivex.internal.schedulers.b_2();
    }

    public static final class NewThreadSupplier implements Callable<BaseScheduler> {
        @Override
        public BaseScheduler call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    public static final class TrampolineHolder {
        public static final BaseScheduler scheduler = new io.reactivex.internal.schedulers.c_2();
    }

    public static final class TrampolineSupplier implements Callable<BaseScheduler> {
        @Override
        public BaseScheduler call() throws Exception {
            return TrampolineHolder.scheduler;
        }
    }
}
