/*
 * Guards a downstream subscriber so that its calls arrive one at a time and protocol misuse turns
 * into errors. The inherited AtomicInteger counts work in progress: onNext emits only when it
 * moves the count from 0 to 1, and a terminal signal raising it meanwhile is delivered by
 * whichever thread finds it zero or sees it nonzero after emitting. Demand requested before
 * upstream arrives waits in requested until onSubscribe stores the subscription and flushes it.
 */
package app.reactive;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import errors.ErrorCollector;
import subscriber.StreamSubscriber;
import helpers.ButtonLabelHelper;
import upstream.UpstreamSubscription;
import util.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class StrictSubscriber extends AtomicInteger implements StreamSubscriber, UpstreamSubscription {

    public final StreamSubscriber actual;
    public final ErrorCollector errors;
    public final AtomicLong requested;
    public final AtomicReference subscription;
    public final AtomicBoolean subscribed;
    public volatile boolean done;
    private static final long serialVersionUID = -4945028590049415624L;

    public StrictSubscriber(StreamSubscriber actual) {
        this.actual = actual;
        errors = new ErrorCollector();
        requested = new AtomicLong();
        subscription = new AtomicReference();
        subscribed = new AtomicBoolean();
    }

    @Override
    public final void onComplete() {
        done = true;
        StreamSubscriber downstream = actual;
        ErrorCollector errs = errors;
        // A count of 0 means no onNext is running, so the terminal signal goes out here; otherwise
        // the running onNext sends it after it decrements.
        if (getAndIncrement() == 0) {
            Throwable error = errs.terminate();
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }
    }

    @Override
    public final void onNext(Object obj) {
        // An item that arrives while another call holds the counter is dropped rather than queued.
        if (get() == 0 && compareAndSet(0, 1)) {
            StreamSubscriber downstream = actual;
            downstream.onNext(obj);
            // A nonzero count after decrementing means onComplete or onError came during the
            // emission, so this thread delivers the collected error or the completion.
            if (decrementAndGet() != 0) {
                Throwable error = errors.terminate();
                if (error != null) {
                    downstream.onError(error);
                } else {
                    downstream.onComplete();
                }
            }
        }
    }

    @Override
    public final void cancel() {
        // Once a terminal signal has set done, cancel does nothing.
        if (!done) {
            SubscriptionHelper.cancel(subscription);
        }
    }

    @Override
    public final void onSubscribe(UpstreamSubscription s) {
        if (subscribed.compareAndSet(false, true)) {
            // Downstream receives this wrapper before the upstream is stored, so its early
            // requests collect in requested and are sent by the getAndSet below.
            actual.onSubscribe(this);
            AtomicReference atomicReference = subscription;
            AtomicLong atomicLong = requested;
            if (SubscriptionHelper.e(atomicReference, s)) {
                long andSet = atomicLong.getAndSet(0);
                if (andSet != 0) {
                    s.request(andSet);
                }
            }
        } else {
            s.cancel();
            cancel();
            onError(
                    new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public final void request(long n) {
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException(ButtonLabelHelper.concat(n,
                    "\u00a73.9 violated: positive request amount required but it was ")));
        } else {
            AtomicReference atomicReference = subscription;
            AtomicLong atomicLong = requested;
            UpstreamSubscription current = (UpstreamSubscription) atomicReference.get();
            if (current != null) {
                current.request(n);
            } else if (SubscriptionHelper.validate(n)) {
                Preconditions.addRequest(atomicLong, n);
                UpstreamSubscription later = (UpstreamSubscription) atomicReference.get();
                if (later != null) {
                    // Both this path and onSubscribe drain with getAndSet(0), so pending demand is
                    // taken once: if 5 is requested before upstream is stored, whichever drain
                    // runs first forwards 5 and the other sees 0.
                    long andSet = atomicLong.getAndSet(0);
                    if (andSet != 0) {
                        later.request(andSet);
                    }
                }
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        done = true;
        StreamSubscriber downstream = actual;
        ErrorCollector errs = errors;
        // An error the collector rejects cannot reach downstream, so it is reported globally
        // instead.
        if (errs.add(t)) {
            if (getAndIncrement() == 0) {
                downstream.onError(errs.terminate());
            }
        } else {
            Preconditions.reportError(t);
        }
    }
}
