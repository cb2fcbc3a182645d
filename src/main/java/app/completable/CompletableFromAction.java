/*
 * Completable that runs an Action synchronously on the subscribing thread, then completes or
 * reports the Action's error. The observer first receives a fresh disposable. Disposing it cannot
 * stop the Action, even when done inside onSubscribe, but it suppresses the terminal signal.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import app.util.MiscUtils;

public final class CompletableFromAction extends Completable {
    public final Action run;

    public CompletableFromAction(Action run) {
        this.run = run;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);

        try {
            run.run();
        } catch (Throwable e) {
            MiscUtils.rethrowFatal(e);
            // If the observer disposed while the Action ran, the error cannot go downstream, so it
            // goes to the global handler instead.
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
