/*
 * Plays the same part as the conditional variant for a plain StreamSubscriber downstream: requests
 * and cancel go to the stored upstream, clear and isEmpty go to the upstream queue, and the first
 * onComplete or onError passes down while later ones are dropped or reported. queue stays null
 * unless the upstream is a FusedQueue, so clear and isEmpty depend on that.
 */
package app.reactive;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import fusion.FusedQueue;
import fusion.FusionSource;
import subscriber.StreamSubscriber;
import upstream.UpstreamSubscription;
import util.Preconditions;

public abstract class FuseableSubscriber implements StreamSubscriber, FusedQueue {

    public final StreamSubscriber actual;
    public boolean done;
    public FusedQueue queue;
    public int sourceMode;
    public UpstreamSubscription upstream;

    public FuseableSubscriber(StreamSubscriber actual) {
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
        if (source != null && (i & 4) == 0) {
            int mode = source.requestFusion(i);
            // Only a nonzero granted mode is recorded, so a refused request leaves sourceMode as
            // it was.
            if (mode != 0) {
                sourceMode = mode;
            }
            return mode;
        }
        return 0;
    }

    @Override
    public final void onSubscribe(UpstreamSubscription s) {
        // SubscriptionHelper.validate fails when upstream is already set, so a second onSubscribe
        // neither replaces the upstream nor reaches downstream.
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
        if (done) {
            Preconditions.reportError(t);
            return;
        }
        done = true;
        actual.onError(t);
    }
}
