/*
 * Exercises the package's Completable operators through RxJava test observers:
 * CompletableDoOnLifecycle's callbacks and how a throwing one ends the stream, the plain sources
 * (action, callable, defer, error, empty), turning completion into a Single's value, and the
 * conversions between Completable, Observable and Single, disposal included.
 */
package app.completable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.CompletableSubject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CompletableOperatorsTest {

    @Test
    public void disposingRunsTheDisposeCallbackOnceAndDisposesUpstream() {
        CompletableSubject upstream = CompletableSubject.create();
        AtomicInteger subscribed = new AtomicInteger();
        AtomicInteger disposed = new AtomicInteger();
        // The lambdas are the subscribe, complete and dispose callbacks in that order; test()
        // subscribes at once, so the subscribe callback has run by the next line.
        TestObserver<Void> observer = new CompletableDoOnLifecycle(upstream,
                d -> subscribed.incrementAndGet(), () -> { }, disposed::incrementAndGet).test();
        assertEquals(1, subscribed.get());
        assertTrue(upstream.hasObservers());
        observer.dispose();
        assertEquals(1, disposed.get());
        assertTrue(!upstream.hasObservers());
    }

    @Test
    public void aFailingSubscribeCallbackDisposesUpstreamAndErrorsDownstream() {
        // A lambda may throw the checked IOException only because its functional type declares it;
        // the error replaces completion downstream.
        Completable failing = new CompletableDoOnLifecycle(Completable.complete(),
                d -> { throw new IOException("no"); }, () -> { }, () -> { });
        failing.test().assertError(IOException.class).assertNotComplete();
    }

    @Test
    public void aFailingCompleteCallbackTurnsCompletionIntoItsError() {
        new CompletableDoOnLifecycle(Completable.complete(), d -> { },
                () -> { throw new IllegalStateException(); }, () -> { })
                .test().assertError(IllegalStateException.class);
    }

    @Test
    public void sourcesRunTheirWorkAndReportItsError() {
        AtomicInteger runs = new AtomicInteger();
        new CompletableFromAction(runs::incrementAndGet).test().assertComplete();
        // The callable's exception becomes onError; only the action has counted a run so far.
        new CompletableFromCallable(() -> { throw new IOException(); }).test().assertError(IOException.class);
        assertEquals(1, runs.get());
        // The deferred action has run by the time test() returns, bringing runs to 2.
        TestObserver<Void> later = new CompletableDefer(() -> new CompletableFromAction(runs::incrementAndGet)).test();
        later.assertComplete();
        assertEquals(2, runs.get());
        new CompletableError(new IOException()).test().assertError(IOException.class);
        CompletableEmpty.INSTANCE.test().assertComplete();
    }

    @Test
    public void completionBecomesTheSuppliedValueAndFailuresReachTheSingle() {
        // The supplier's value becomes the Single's only item once upstream completes.
        new CompletableToSingle<>(Completable.complete(), () -> "board").test().assertValue("board");
        new CompletableToSingle<>(Completable.complete(), () -> { throw new IOException(); })
                .test().assertError(IOException.class);
        AtomicInteger calls = new AtomicInteger();
        // Upstream fails, so the supplier is never called and calls stays 0.
        new CompletableToSingle<>(Completable.error(new IllegalStateException()), calls::incrementAndGet)
                .test().assertError(IllegalStateException.class);
        assertEquals(0, calls.get());
    }

    @Test
    public void conversionsPassTheTerminalEventOn() {
        new CompletableToObservable<>(Completable.complete()).test().assertNoValues().assertComplete();
        // The value 1 is dropped; only completion passes on.
        new SingleToCompletable<>(io.reactivex.Single.just(1)).test().assertComplete();
        // Single.never emits nothing, so only disposal ends this subscription, and the returned
        // Disposable must report it.
        Disposable d = new SingleToCompletable<>(io.reactivex.Single.never()).subscribe();
        d.dispose();
        assertTrue(d.isDisposed());
    }
}
