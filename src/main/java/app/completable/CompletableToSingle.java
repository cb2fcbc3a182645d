/*
 * Turns a Completable into a Single whose success value comes from a supplier when the Completable
 * completes. Errors and the upstream disposable pass through unchanged.
 */
package app.completable;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import app.util.MiscUtils;

import java.util.concurrent.Callable;

public final class CompletableToSingle<T> extends Single<T> {

    public final CompletableSource source;

    public final T defaultValue;

    public final Callable<? extends T> supplier;

    public CompletableToSingle(CompletableSource source, Callable<? extends T> completionValueSupplier) {
        this.source = source;
        // defaultValue is always null here, so without a supplier every completion ends in the
        // NullPointerException error below.
        this.defaultValue = null;
        this.supplier = completionValueSupplier;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new ToSingleObserver(observer));
    }

    public final class ToSingleObserver implements CompletableObserver {

        public final SingleObserver<? super T> downstream;

        public ToSingleObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onComplete() {
            T v;
            // Example: a supplier returning "done" gives onSuccess("done"). A supplier returning
            // null, or no supplier, gives the NullPointerException error. A supplier that throws
            // passes its exception downstream.
            if (supplier != null) {
                try {
                    v = supplier.call();
                } catch (Throwable e) {
                    MiscUtils.rethrowFatal(e);
                    downstream.onError(e);
                    return;
                }
            } else {
                v = defaultValue;
            }

            if (v == null) {
                downstream.onError(new NullPointerException("The value supplied is null"));
            } else {
                downstream.onSuccess(v);
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream disposable is handed on as is, so disposing the Single disposes the
            // Completable.
            downstream.onSubscribe(d);
        }
    }
}
