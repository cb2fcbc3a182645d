/*
 * Shared Completable that, on each subscription, hands the observer a no-op disposable and
 * completes at once.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class CompletableEmpty extends Completable {

    public static final CompletableEmpty INSTANCE = new CompletableEmpty();

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onComplete();
    }
}
