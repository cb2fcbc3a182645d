package app.compat;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Wallpaper calls that need API 24: the bitmap goes to the home screen only.
 */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    @TargetApi(24)
    public static void setBitmap(WallpaperManager manager, Bitmap bitmap) throws IOException {
        manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
    }
}
