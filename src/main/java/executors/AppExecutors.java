/*
 * Gives the app one shared background pool, reached as instance.background.executor.
 */
package executors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The pool that loads and saves boards in the background. */
public final class AppExecutors {

    public static final AppExecutors instance = new AppExecutors();

    public final Background background = new Background();

    private AppExecutors() {
    }

    public static final class Background {
        public final ThreadPoolExecutor executor = Pool.executor;

        public static final class Pool {
            /**
             * Core and maximum sizes are both 4 and the queue is unbounded, so a fifth task waits
             * in the queue instead of adding a thread.
             */
            public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

            static {
                // Lets even the four core threads end after 30 idle seconds, so an idle pool holds
                // no threads.
                executor.allowCoreThreadTimeOut(true);
            }
        }
    }
}
