package app.services;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the congratulations animation that the live wallpaper plays: a copy in the app's files, so
 * it outlives the cache the screen made it in.
 */
public final class VideoRepository {
    public final Context context;

    public VideoRepository(Context context) {
        this.context = context;
    }

    /** Copies the animation to the wallpaper file and returns that file. */
    public File saveWallpaper(File file) throws IOException {
        File wallpaper = new File(context.getFilesDir(), "wallpaper.webp");
        FileUtils.copyFile(file, wallpaper);
        return wallpaper;
    }
}
