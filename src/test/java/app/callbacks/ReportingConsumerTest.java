/*
 * Checks that an error an Rx source emits after its subscriber has disposed ends up in the log
 * through Timber instead of being thrown. The test plants a tree that records the throwable of
 * each log call, sets off such an error, and finds the original exception as the cause of the
 * first throwable logged.
 */
package app.callbacks;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.bootstrap.App;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import timber.log.Timber;

/** The RxJava error handler that App.init installs (ReportingConsumer kind 5). */
@RunWith(RobolectricTestRunner.class)
public class ReportingConsumerTest {

    private final List<Throwable> logged = new ArrayList<>();
    /**
     * Keeps only the throwable of each call; uproot removes it after the test so no later code
     * writes into this list.
     */
    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            logged.add(t);
        }
    };

    @After
    public void uproot() {
        Timber.uproot(tree);
    }

    /** An error that comes after its observer left goes to the app's log, and doesn't crash the app. */
    @Test
    public void anUndeliverableErrorIsLoggedNotThrown() {
        Application application = RuntimeEnvironment.getApplication();
        App.init(application).application = application;
        Timber.plant(tree);
        List<SingleEmitter<Object>> emitters = new ArrayList<>();
        // Disposing right after subscribing leaves the captured emitter with no live observer, so
        // its later onError can't be delivered.
        Single.create(emitters::add).subscribe().dispose();

        IOException lost = new IOException("lost");
        emitters.get(0).onError(lost);

        // RxJava wraps an undeliverable error before it reaches the global handler, so the lost
        // exception is the cause of what was logged.
        assertSame(lost, logged.get(0).getCause());
    }
}
