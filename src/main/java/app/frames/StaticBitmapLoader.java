package app.frames;

import android.graphics.BitmapFactory;

import java.util.ArrayList;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import sandbox.art.sandbox.wallpaper.WallpaperAnimation;

/**
 * <p>
 * Standard static BitmapFactory Loader
 */

public final class StaticBitmapLoader implements FrameProvider
{
    /**
     * Frames
     */
    public final ArrayList<WallpaperAnimation.Frame> frames = new ArrayList<>();

    /**
     * @param data Input data array
     */
    public StaticBitmapLoader(byte[] data) {
        this.data = data;
    }

    @Override
    public ArrayList<WallpaperAnimation.Frame> getFrames() {
        // Each call replaces the list with a single frame (none if the data cannot be decoded)
        // whose duration is Integer.MAX_VALUE, so
        // a still image never advances in practice. With null data, the previous list is returned.
        if (data != null) {
            frames.clear();
            // decode bitmap
            CloseableReference<android.graphics.Bitmap> ref = CloseableReference.of(BitmapFactory.decodeByteArray(data, 0, data.length), SimpleBitmapReleaser.getInstance());
            // add frame to list
            if (ref != null) {
                frames.add(new WallpaperAnimation.Frame(Integer.MAX_VALUE, ref.clone()));
                ref.close();
            }
        }
        return frames;
    }

    public byte[] data;
}
