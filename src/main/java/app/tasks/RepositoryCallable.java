package app.tasks;

import java.io.File;
import java.util.concurrent.Callable;

import app.services.VideoRepository;

/**
 * Kind 2 (the congratulations screen's wallpaper button): keeps the animation file as the live
 * wallpaper's and returns the kept copy.
 */
public final class RepositoryCallable implements Callable<File> {
    public final int kind;
    public final VideoRepository repository;
    public final File file;

    public RepositoryCallable(int kind, VideoRepository repository, File file) {
        this.kind = kind;
        this.repository = repository;
        this.file = file;
    }

    @Override
    public File call() throws Exception {
        return repository.saveWallpaper(file);
    }
}
