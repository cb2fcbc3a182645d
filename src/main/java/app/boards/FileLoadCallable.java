/*
 * Wraps one frame-file load as a Callable, so the read through the store's file storage happens
 * only when call runs, and read or class-loading errors come out of call.
 */
package app.boards;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FileLoadCallable implements Callable<Object> {
    public final AnimatedFrameStore store;
    public final String directory;
    public final String fileName;

    public FileLoadCallable(AnimatedFrameStore store, String directory,
                     String fileName) {
        this.store = store;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public Object call() throws IOException, ClassNotFoundException {
        return store.fileStore.loadFrame(directory, fileName);
    }
}
