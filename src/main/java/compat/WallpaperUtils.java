/*
 * Sets the bitmap as both home and lock screen wallpaper, uncropped and allowed in backups.
 */
package compat;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import java.io.IOException;

public final class WallpaperUtils
{
    public static void setWallpaper(WallpaperManager wallpaperManager, Bitmap bitmap) throws IOException {
        wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }
}
