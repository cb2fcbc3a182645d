/*
 * Exposes a Completable as an Observable that never emits items; completion and errors pass
 * straight through. CompletableToObservableObserver is also the disposable the downstream
 * receives, so dispose and isDisposed act on the upstream Completable's disposable. It extends a
 * queue-disposable base so that it can take part in operator fusion, where it behaves as a queue
 * that is always empty.
 */
package app.completable;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.BasicIntQueueDisposable;

public final class CompletableToObservable<T> extends Observable<T> {

    public final CompletableSource source;

    public CompletableToObservable(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> subscriber) {
        // One wrapper is created per subscriber, so each subscriber gets its own upstream
        // subscription.
        source.subscribe(new CompletableToObservableObserver(subscriber));
    }

    public static final class CompletableToObservableObserver extends BasicIntQueueDisposable implements CompletableObserver {

        public Disposable upstream;
        public final Observer<?> downstream;

        public CompletableToObservableObserver(Observer<?> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {

            // validate rejects a second onSubscribe by disposing it and reporting a protocol
            // violation.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            // Requires onSubscribe to have run first, since upstream is only set there.
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public int requestFusion(int mode) {
            // Grants ASYNC only when the requested mode includes it. Because poll always returns
            // null, a fused consumer only ever sees the terminal signal.
            return mode & ASYNC;
        }

        @Override
        public boolean isEmpty() {
            // Always true, which matches a source that never emits items.
            return true;
        }

        @Override
        public Object poll() {
            return null;
        }

        /**
         * Nothing is ever queued, so there is nothing to clear.
         */
        @Override
        public void clear() {

        }
    }
}
