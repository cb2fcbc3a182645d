package app.io;

import java.io.IOException;

/**
 * A piece of file work run off the main thread; its result is handed on.
 */
public interface IoTask {
    Object execute() throws IOException;
}
