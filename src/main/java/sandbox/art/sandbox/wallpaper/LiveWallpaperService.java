/*
 * Plays a stored picture or animation as the live wallpaper. The service reads the file path from
 * the "Settings" preferences and decodes the file into a WallpaperAnimation. Each time the engine
 * becomes visible, it reloads that animation if the path or the file's modification time has
 * changed. It then draws the frame that is due and posts itself on the main-thread handler for the
 * next frame change. Drawing stops while the wallpaper is hidden or its surface is gone, and the
 * frames' bitmaps are released on reload and on destroy.
 */
package sandbox.art.sandbox.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.logging.Logger2;
import app.ui.FileUtils2;

/**
 * The live wallpaper: it plays the picture or animation kept under "wallpaper_path" in the
 * "Settings" preferences, which the record and congratulations screens write before they open the
 * live wallpaper chooser.
 */
public class LiveWallpaperService extends WallpaperService {

    public static final String PREFERENCES = "Settings";
    public static final String WALLPAPER_PATH = "wallpaper_path";

    @Override
    public Engine onCreateEngine() {
        return new AnimationEngine();
    }

    /** The wallpaper's animation, or null when there is no file or it can't be read. */
    public WallpaperAnimation loadAnimation() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        String path = preferences.getString(WALLPAPER_PATH, null);
        // A missing file returns null without logging anything, and the engine then draws nothing.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(path)) {
            return WallpaperAnimation.load(FileUtils2.readStreamBytes(stream));
        } catch (IOException | RuntimeException e) {
            Logger2.logError(e);
            return null;
        }
    }

    /** Draws the frame due and waits for the next one while the wallpaper is visible. */
    public final class AnimationEngine extends Engine {
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One shared Runnable instance lets removeCallbacks cancel exactly the pending redraw.
         */
        public final Runnable drawTask = this::drawFrame;
        public WallpaperAnimation animation;
        public String animationPath;
        public long animationModified;
        public boolean visible;

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                String path = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(WALLPAPER_PATH, null);
                // File.lastModified gives 0 for a file that does not exist, so a missing file and
                // no path compare alike.
                long modified = path != null ? new File(path).lastModified() : 0L;
                // Rewriting the same path changes the timestamp and forces a reload, while an
                // unchanged file keeps its frame position.
                if (animation == null || !TextUtils.equals(path, animationPath) || modified != animationModified) {
                    if (animation != null) {
                        animation.release();
                    }
                    animation = loadAnimation();
                    animationPath = path;
                    animationModified = modified;
                }
                drawFrame();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag makes any later drawFrame return before it touches the surface.
            visible = false;
            handler.removeCallbacks(drawTask);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawTask);
            if (animation != null) {
                animation.release();
                animation = null;
            }
            super.onDestroy();
        }

        public void drawFrame() {
            // Cancelling first keeps at most one redraw pending, since several callbacks call this
            // method.
            handler.removeCallbacks(drawTask);
            if (!visible || animation == null) {
                return;
            }
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // A surface that is not ready schedules nothing, so drawing resumes only on the next
            // visibility or surface change.
            if (canvas == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            try {
                animation.draw(canvas, now);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
            // For example, a 100 ms frame that has shown for 40 ms gives 60.
            long delay = animation.remaining(now);
            // A single still frame, or an empty animation (Long.MAX_VALUE), is drawn once and
            // never rescheduled, and the delay is kept at 16 ms or more.
            if (animation.frames.size() > 1 && delay < Integer.MAX_VALUE) {
                handler.postDelayed(drawTask, Math.max(16, delay));
            }
        }
    }
}
