/*
 * Completable that signals the same stored Throwable to every subscriber right after an empty
 * onSubscribe.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class CompletableError extends Completable {
    public final Throwable error;

    public CompletableError(Throwable error) {
        this.error = error;
    }

    @Override
    public void subscribeActual(CompletableObserver s) {
        EmptyDisposable.error(error, s);
    }
}
