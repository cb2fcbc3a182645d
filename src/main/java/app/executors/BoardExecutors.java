package app.executors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One single-thread executor per board id, so that the saves of one board run one after another
 * while other boards save in parallel.
 */
public final class BoardExecutors {

    private BoardExecutors() {
    }

    public enum Provider {
        INSTANCE;

        private final Map<String, ExecutorService> executors = new HashMap<>();

        public synchronized ExecutorService forBoard(String boardId) {
            ExecutorService executor = executors.get(boardId);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
                executors.put(boardId, executor);
            }
            return executor;
        }
    }
}
