/*
 * Wraps a signals delegate that is created once, by run. Touch and motion events that arrive
 * before the delegate exists are queued in pendingSignals. The next call that finds a delegate
 * replays them in arrival order. The two getters block on initLatch until run finishes, then
 * return the delegate's answer, or an empty string when no delegate was set or the wait was
 * interrupted.
 */
package ads.core2;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.ads.internal.l_2;
import com.google.android.gms.internal.i4_2;
import com.google.android.gms.internal.l0_2;

import ads.client.ClientServices;
import ads.core.Keep2;
import ads.core.LoggerModule;
import ads.core.SignalsDelegate;
import ads.logging.Logger;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@Keep2
public class SignalsCollector implements SignalsDelegate, Runnable {

    /**
     * Read only by run, which sets it to null afterwards so the ad context is not retained.
     */
    public l_2 adContext;

    public final List<Object[]> pendingSignals = new Vector<>();

    public final AtomicReference<SignalsDelegate> delegateRef = new AtomicReference<>();

    /**
     * Count of one, released only in run's finally block, so waiters proceed even when delegate
     * creation throws.
     */
    public CountDownLatch initLatch;


    public SignalsCollector(final l_2 adContext) {
        this.initLatch = new CountDownLatch(1);
        this.adContext = adContext;
        // On the main thread, run is handed to i4_2.b instead. Elsewhere it executes
        // synchronously, so the latch is already released when the constructor returns.
        if (ClientServices.get().isMainThread()) {
            i4_2.b(this);
        } else {
            run();
        }
    }

    public SignalsDelegate createDelegate(String placementId, Context context, boolean debugMode) {
        return LoggerModule.create(placementId, context, debugMode);
    }

    @Override
    public void run() {
        try {
            // The debug flag is false only when l0_2.o.a() is true and adContext.t.t is false.
            boolean shouldInitializeDelegate =
                    (!l0_2.o.a() || this.adContext.t.t);

            setDelegate(createDelegate(adContext.t.q, getSafeContext(adContext.r), shouldInitializeDelegate));

        } finally {
            // Release waiting callers even if creating the delegate failed.
            initLatch.countDown();
            adContext = null;
        }
    }

    public void setDelegate(SignalsDelegate delegate) {
        delegateRef.set(delegate);
    }

    @Override
    public String getSignals(Context context, String adUnitId) {
        // Waits for run to finish, then replays the queue before the query, so the delegate sees
        // earlier touches first.
        if (awaitInit()) {
            SignalsDelegate delegate = delegateRef.get();

            if (delegate != null) {
                flushPending();
                return delegate.getSignals(getSafeContext(context), adUnitId);
            }
        }

        return "";
    }

    @Override
    public String getSignal(Context context) {
        if (awaitInit()) {
            SignalsDelegate delegate = delegateRef.get();

            if (delegate != null) {
                flushPending();
                return delegate.getSignal(getSafeContext(context));
            }
        }
        return "";
    }

    /**
     * Does not wait on the latch. Before a delegate exists, the three ints are boxed into a
     * three-element array, which flushPending tells apart from the one-element motion-event
     * entries.
     */
    @Override
    public void recordTouch(int actionType, int x, int y) {
        SignalsDelegate delegate = delegateRef.get();

        if (delegate != null) {
            flushPending();
            delegate.recordTouch(actionType, x, y);
        } else {
            pendingSignals.add(new Object[]{Integer.valueOf(actionType), Integer.valueOf(x), Integer.valueOf(y)});
        }
    }

    @Override
    public void recordMotionEvent(MotionEvent motionEvent) {
        SignalsDelegate delegate = delegateRef.get();

        if (delegate != null) {
            flushPending();
            delegate.recordMotionEvent(motionEvent);
        } else {
            pendingSignals.add(new Object[]{motionEvent});
        }
    }

    /**
     * Returns false only when the wait is interrupted. Callers then skip the delegate and return
     * "".
     */
    public boolean awaitInit() {
        try {
            initLatch.await();

            return true;
        } catch (InterruptedException e) {
            Logger.warn("Interrupted during GADSignals creation.", e);
            return false;
        }
    }

    public final void flushPending() {
        // The empty check runs without the lock so the common case skips locking. The locked
        // section synchronizes on the Vector itself, so concurrent adds, which also take that
        // lock, wait until the replay and clear finish. An entry of any length other than 1 or 3
        // is skipped but still cleared.
        if (pendingSignals.isEmpty()) {
            return;
        }

        synchronized (pendingSignals) {
            for (Object[] args : pendingSignals) {
                if (args.length == 1) {
                    delegateRef.get().recordMotionEvent((MotionEvent) args[0]);
                } else if (args.length == 3) {
                    delegateRef.get().recordTouch(
                            (Integer) args[0],
                            (Integer) args[1],
                            (Integer) args[2]
                    );
                }
            }

            pendingSignals.clear();
        }
    }

    /**
     * When l0_2.f.a() is true, the application context replaces the given one unless it is null.
     * Otherwise the given context passes through unchanged.
     */
    public final Context getSafeContext(Context context) {
        if (l0_2.f.a()) {
            Context applicationContext = context.getApplicationContext();
            return applicationContext != null ? applicationContext : context;
        } else {
            return context;
        }
    }

}
