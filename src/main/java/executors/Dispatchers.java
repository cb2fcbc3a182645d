package executors;

import java.util.concurrent.Executor;

/** Executors for callbacks; Inline runs each one on the thread that hands it over. */
public final class Dispatchers {

    private Dispatchers() {
    }

    public enum Inline {
        INSTANCE;

        public final Executor executor = Runnable::run;
    }
}
