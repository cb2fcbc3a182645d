package sandbox.art.sandbox.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.facebook.common.references.CloseableReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.frames.AnimatedWebpFrameLoader;
import app.frames.FrameProvider;
import app.frames.StaticBitmapLoader;

/**
 * The frames the live wallpaper plays, each for its duration, round and round; a still picture is
 * one frame that never ends.
 */
public final class WallpaperAnimation {

    public final List<Frame> frames;
    public int index;
    public long frameStart;

    public WallpaperAnimation(List<Frame> frames) {
        this.frames = frames;
    }

    /** The frames of a wallpaper file: an animated WebP frame by frame, any other picture whole. */
    public static WallpaperAnimation load(byte[] data) throws IOException {
        FrameProvider provider = isAnimatedWebp(data) ? new AnimatedWebpFrameLoader(data) : new StaticBitmapLoader(data);
        return new WallpaperAnimation(new ArrayList<>(provider.getFrames()));
    }

    /** A WebP file whose VP8X header has the animation flag. */
    public static boolean isAnimatedWebp(byte[] data) {
        return data != null && data.length > 21
                && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P'
                && data[12] == 'V' && data[13] == 'P' && data[14] == '8' && data[15] == 'X'
                && (data[20] & 2) != 0;
    }

    /** Moves on to the frame showing at the time, in milliseconds. */
    public Frame frameAt(long now) {
        if (frames.isEmpty()) {
            return null;
        }
        if (frameStart == 0) {
            frameStart = now;
        }
        while (now - frameStart >= frames.get(index).duration) {
            frameStart += Math.max(1, frames.get(index).duration);
            index = (index + 1) % frames.size();
        }
        return frames.get(index);
    }

    /** How long the frame showing at the time still shows. */
    public long remaining(long now) {
        Frame frame = frameAt(now);
        return frame == null ? Long.MAX_VALUE : frame.duration - (now - frameStart);
    }

    /** Draws the frame showing at the time, whole and centred, on white. */
    public void draw(Canvas canvas, long now) {
        canvas.drawColor(Color.WHITE);
        Frame frame = frameAt(now);
        if (frame == null || !frame.bitmap.isValid()) {
            return;
        }
        Bitmap bitmap = frame.bitmap.get();
        float scale = Math.min(canvas.getWidth() / (float) bitmap.getWidth(), canvas.getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (canvas.getWidth() - width) / 2;
        float top = (canvas.getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
    }

    public void release() {
        for (Frame frame : frames) {
            CloseableReference.closeSafely(frame.bitmap);
        }
        frames.clear();
    }

    /** A frame and how long it shows, in milliseconds. */
    public static final class Frame {
        public final int duration;
        public final CloseableReference<Bitmap> bitmap;

        public Frame(int duration, CloseableReference<Bitmap> bitmap) {
            this.duration = duration;
            this.bitmap = bitmap;
        }
    }
}
