package app.logging;

import timber.log.Timber;

/**
 * The app's log, written through Timber. The code reaches it under several names: the static
 * helpers log a throwable or a message, and the shared {@link Tree} (INSTANCE, DEFAULT, tree, sink,
 * instance, log, TREE) or a tagged one ({@link #tag}) logs formatted messages at a level.
 */
public class Logger2 {

    public static final Tree INSTANCE = new Tree(null);
    public static final Tree DEFAULT = INSTANCE;
    public static final Tree TREE = INSTANCE;
    public static final Tree instance = INSTANCE;
    public static final Tree tree = INSTANCE;
    public static final Tree sink = INSTANCE;
    public static final Tree log = INSTANCE;

    protected Logger2() {
    }

    public static Tree tag(String tag) {
        return new Tree(tag);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void warning(String message) {
        Timber.w(message);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    /** Logs formatted messages, under a tag when it has one. */
    public static final class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        private Timber.Tree timber() {
            return tag == null ? Timber.asTree() : Timber.tag(tag);
        }

        public void debug(String message, Object... args) {
            timber().d(message, args);
        }

        public void log(String message, Object... args) {
            timber().d(message, args);
        }

        public void write(String message, Object... args) {
            timber().d(message, args);
        }

        public void info(String message, Object... args) {
            timber().i(message, args);
        }

        public void warning(String message, Object... args) {
            timber().w(message, args);
        }

        public void e(String message, Object... args) {
            timber().e(message, args);
        }

        public void error(String message, Object... args) {
            timber().e(message, args);
        }

        public void error(String message, Throwable t, Object... args) {
            timber().e(t, message, args);
        }
    }

    /** The same log under the names other callers give it. */
    public static final class LogSink extends Logger2 {
    }

    public static final class AppLog extends Logger2 {
    }

    public static final class DebugLog extends Logger2 {
    }

    public static final class ErrorLogger extends Logger2 {
    }

    public static final class ErrorReporter extends Logger2 {
    }
}
