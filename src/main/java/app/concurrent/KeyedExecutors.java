package app.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One single-thread executor per key (a board, a frame, a collection), so that the writes for one
 * key run in order while different keys run side by side.
 */
public class KeyedExecutors {

    public static class Holder {
        public static final Holder INSTANCE = new Holder();

        private final Map<String, ExecutorService> executors = new HashMap<>();

        public synchronized ExecutorService forKey(String key) {
            ExecutorService executor = executors.get(key);
            if (executor == null) {
                // The key's one thread ends after 30 idle seconds and comes back with its next task.
                ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                pool.allowCoreThreadTimeOut(true);
                executor = pool;
                executors.put(key, executor);
            }
            return executor;
        }

        public ExecutorService executorFor(String key) {
            return forKey(key);
        }

        public ExecutorService forBoard(String key) {
            return forKey(key);
        }
    }

    /** The same executors under the names other callers give them. */
    public static final class Named extends Holder {
    }

    public static final class Provider extends Holder {
    }
}
