package app.frames;

import android.graphics.BitmapFactory;

import java.util.ArrayList;

import bitmaps.BitmapReleaser;
import refs.ReleasableRef;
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
        // Each call replaces the list with a single frame whose duration is Integer.MAX_VALUE, so
        // a still image never advances in practice. With null data, the previous list is returned.
        if (data != null) {
            frames.clear();
            // decode bitmap
            ReleasableRef ref = ReleasableRef.wrap(BitmapFactory.decodeByteArray(data, 0, data.length), BitmapReleaser.getInstance());
            // add frame to list
            frames.add(new WallpaperAnimation.Frame(Integer.MAX_VALUE, ref.duplicate()));
        }
        return frames;
    }

    public byte[] data;
}
