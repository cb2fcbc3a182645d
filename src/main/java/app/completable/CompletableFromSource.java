/*
 * Completable that subscribes each observer straight to the wrapped CompletableSource and adds no
 * behaviour.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

public final class CompletableFromSource extends Completable {
    public final CompletableSource source;

    public CompletableFromSource(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(final CompletableObserver co) {
        source.subscribe(co);
    }
}
