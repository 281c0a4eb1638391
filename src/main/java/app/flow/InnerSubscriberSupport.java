/*
 * Callback contract for a coordinator that receives values, errors and completion from its inner
 * queued subscribers, then drains.
 */
package app.flow;

import io.reactivex.internal.subscribers.InnerQueuedSubscriber;

public interface InnerSubscriberSupport<T> {

    void innerNext(InnerQueuedSubscriber<T> sender, T value);

    void innerError(InnerQueuedSubscriber<T> sender, Throwable ex);

    void innerComplete(InnerQueuedSubscriber<T> sender);

    void drain();
}
