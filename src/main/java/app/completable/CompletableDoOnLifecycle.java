/*
 * Completable that wraps another and runs side-effect hooks around its subscription, completion
 * and disposal. Only onSubscribe, onComplete and onDispose come from the caller. The constructor
 * fixes onError, onTerminate and onAfterTerminate to no-ops, yet the observer still calls them.
 * DoOnLifecycleObserver sits between upstream and downstream, runs each hook before the matching
 * downstream signal, and marks upstream DISPOSED when the onSubscribe hook fails so that later
 * upstream signals are dropped.
 */
package app.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import app.util.MiscUtils;

public final class CompletableDoOnLifecycle extends Completable {

    public final CompletableSource source;
    public final Consumer<? super Disposable> onSubscribe;
    public final Consumer<? super Throwable> onError;
    public final Action onComplete;
    public final Action onTerminate;
    public final Action onAfterTerminate;
    public final Action onDispose;

    public CompletableDoOnLifecycle(CompletableSource source, Consumer<? super Disposable> onSubscribe, Action onComplete, Action onDispose) {
        this.source = source;
        this.onSubscribe = onSubscribe;
        this.onError = Functions.emptyConsumer();
        this.onComplete = onComplete;
        this.onTerminate = Functions.EMPTY_ACTION;
        // The constructor has no parameter of this name, so this reads the field assigned on the
        // line above. Moving it before that line would store null.
        this.onAfterTerminate = onTerminate;
        this.onDispose = onDispose;
    }

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        source.subscribe(new DoOnLifecycleObserver(observer));
    }

    public final class DoOnLifecycleObserver implements CompletableObserver, Disposable {

        public final CompletableObserver downstream;
        public Disposable upstream;

        public DoOnLifecycleObserver(CompletableObserver observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // If the hook throws, upstream is disposed, and the downstream gets an empty
            // disposable followed by the error without ever seeing upstream.
            try {
                onSubscribe.accept(d);
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                d.dispose();
                upstream = DisposableHelper.DISPOSED;
                EmptyDisposable.error(ex, downstream);
                return;
            }

            // validate refuses a second onSubscribe: it disposes the new disposable and reports a
            // protocol violation to RxJavaPlugins.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // After a failed onSubscribe hook the downstream already holds an error, so this one
            // goes to the global handler.
            if (upstream == DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError(e);
                return;
            }
            try {
                onError.accept(e);
                onTerminate.run();
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                // Example: upstream fails with A and a hook throws B, so the downstream receives a
                // CompositeException holding A and B.
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);

            try {
                // Runs after the downstream has terminated, so its failure can only go to the
                // global handler.
                onAfterTerminate.run();
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

        @Override
        public void onComplete() {
            // A completion that arrives after a failed onSubscribe hook is dropped silently.
            if (upstream == DisposableHelper.DISPOSED) {
                return;
            }
            try {
                onComplete.run();
                onTerminate.run();
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                // A throwing hook turns completion into an error, and onAfterTerminate is then
                // skipped.
                downstream.onError(ex);
                return;
            }

            downstream.onComplete();

            try {
                onAfterTerminate.run();
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

        @Override
        public void dispose() {
            // The hook runs before upstream is disposed, and a failure in it does not stop the
            // disposal.
            try {
                onDispose.run();
            } catch (Throwable ex) {
                MiscUtils.rethrowFatal(ex);
                RxJavaPlugins.onError(ex);
            }
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
