/*
 * Turns a Single into a Completable by discarding the success value. onSuccess becomes onComplete,
 * while errors and the disposable pass through unchanged.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

public final class SingleToCompletable<T> extends Completable {
    public final SingleSource<T> source;

    public SingleToCompletable(Single single) {
        this.source = single;
    }

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        // One ToCompletableObserver is created per subscriber.
        source.subscribe(new ToCompletableObserver<T>(observer));
    }

    public static final class ToCompletableObserver<T> implements SingleObserver<T> {
        public final CompletableObserver downstream;

        public ToCompletableObserver(CompletableObserver observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // The value is dropped, so a Single that succeeds with any value simply completes.
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
