/*
 * Wraps a conditional downstream subscriber and sits between it and an upstream subscription,
 * passing requests and cancellation up and terminal signals down. onSubscribe keeps the upstream
 * and, if it is also a FusedQueue, uses it as the queue that clear, isEmpty and fusion requests go
 * to, then hands itself downstream. The done flag lets only the first terminal signal through, and
 * subclasses supply the item handling.
 */
package app.reactive;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import fusion.ConditionalStreamSubscriber;
import fusion.FusedQueue;
import fusion.FusionSource;
import upstream.UpstreamSubscription;
import util.Preconditions;

public abstract class ConditionalFuseableSubscriber implements ConditionalStreamSubscriber, FusedQueue {

    public final ConditionalStreamSubscriber actual;
    public boolean done;
    public FusedQueue queue;
    public int sourceMode;
    public UpstreamSubscription upstream;

    public ConditionalFuseableSubscriber(ConditionalStreamSubscriber actual) {
        this.actual = actual;
    }

    @Override
    public final void onComplete() {
        if (done) {
            return;
        }
        done = true;
        actual.onComplete();
    }

    @Override
    public final void cancel() {
        upstream.cancel();
    }

    @Override
    public final void clear() {
        queue.clear();
    }

    public final int establishFusion(int i) {
        FusionSource source = queue;
        // Fusion is asked of the upstream queue only when one exists and bit 4 of i is clear; for
        // example i=3 is forwarded, while i=6 returns 0 at once.
        if (source != null && (i & 4) == 0) {
            int mode = source.requestFusion(i);
            if (mode != 0) {
                sourceMode = mode;
            }
            return mode;
        }
        return 0;
    }

    @Override
    public final void onSubscribe(UpstreamSubscription s) {
        if (SubscriptionHelper.validate(upstream, s)) {
            upstream = s;
            if (s instanceof FusedQueue) {
                queue = (FusedQueue) s;
            }
            actual.onSubscribe(this);
        }
    }

    @Override
    public final void request(long n) {
        upstream.request(n);
    }

    @Override
    public int requestFusion(int i) {
        return establishFusion(i);
    }

    @Override
    public final boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final void onError(Throwable t) {
        // An error arriving after termination goes to the global error reporter rather than
        // downstream.
        if (done) {
            Preconditions.reportError(t);
            return;
        }
        done = true;
        actual.onError(t);
    }
}
