/*
 * Completable that calls a Callable synchronously on the subscribing thread and discards its
 * return value. It completes when the call returns and reports the exception when it throws.
 * Disposing the disposable handed out first suppresses the terminal signal but does not stop the
 * call.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import app.util.MiscUtils;

import java.util.concurrent.Callable;

public final class CompletableFromCallable extends Completable {
    public final Callable<?> callable;

    public CompletableFromCallable(Callable<?> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);

        try {
            callable.call();
        } catch (Throwable e) {
            MiscUtils.rethrowFatal(e);
            // An error that arrives after disposal goes to RxJavaPlugins instead of the observer.
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
            return;
        }

        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }
}
