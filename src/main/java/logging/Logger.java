package logging;

import app.logging.Logger2;

/** The app's log ({@link Logger2}) under the name these callers give it. */
public final class Logger extends Logger2 {

    private Logger() {
    }
}
