/*
 * Completable that asks its supplier for a fresh CompletableSource on each subscription and
 * subscribes the observer to it. Anything thrown by the supplier or by the MiscUtils.checkNotNull
 * check, unless MiscUtils.rethrowFatal throws it on, reaches the observer through
 * EmptyDisposable.error. That call first signals onSubscribe and then onError.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.internal.disposables.EmptyDisposable;
import app.util.MiscUtils;

import java.util.concurrent.Callable;

public final class CompletableDefer extends Completable {
    public final Callable<? extends CompletableSource> supplier;

    public CompletableDefer(Callable<? extends CompletableSource> completableSupplier) {
        this.supplier = completableSupplier;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {

        CompletableSource c;

        try {
            c = supplier.call();
            MiscUtils.checkNotNull(c, "The completableSupplier returned a null CompletableSource");
        } catch (Throwable e) {
            MiscUtils.rethrowFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }

        // This call is outside the try, so an exception thrown while subscribing to the inner
        // source is not turned into onError here.
        c.subscribe(observer);
    }
}
