/*
 * Turns WebP data into a list of rendered animation frames. The constructor decodes the image
 * once. getFrames composites every frame into its own bitmap, with FrameList letting the
 * compositor reach frames already drawn, and pairs each bitmap with its duration. Each call
 * rebuilds the list; with null data the previous list is returned.
 */
package app.frames;

import android.graphics.Bitmap;

import app.animation.WebPAnimation;
import app.animation2.FrameRenderer;
import app.core.ActionAdapter;
import sandbox.art.sandbox.wallpaper.WallpaperAnimation;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;
import java.util.ArrayList;

public final class AnimatedWebpFrameLoader implements FrameProvider
{
    public final AnimatedImage webpImage;
    public final ArrayList<WallpaperAnimation.Frame> frames = new ArrayList<>();
    public final ActionAdapter decoder;

    /**
     * @param data WEBP data array
     */
    @SuppressWarnings("WeakerAccess")
    public AnimatedWebpFrameLoader(byte[] data) throws IOException {
        this.data = data;
        webpImage = WebPAnimation.decodeImage(data);
        decoder = new ActionAdapter(12);
    }

    @Override
    public ArrayList<WallpaperAnimation.Frame> getFrames() {
        if (data != null) {
            frames.clear();
            FrameRenderer renderer = decoder.createRenderer(AnimatedImageResult.forAnimatedImage(webpImage), null);
            ArrayList<CloseableReference<Bitmap>> bitmaps = new ArrayList<>(renderer.getFrameCount());
            // The compositor asks FrameList for earlier frames by index, so bitmaps must hold the
            // bitmap for frame i at position i.
            AnimatedImageCompositor compositor = new AnimatedImageCompositor(renderer, new FrameList(bitmaps));
            for (int i = 0; i < renderer.getFrameCount(); i++) {
                CloseableReference<Bitmap> ref = CloseableReference.of(Bitmap.createBitmap(renderer.frameSource.getWidth(), renderer.frameSource.getHeight(), Bitmap.Config.ARGB_8888), SimpleBitmapReleaser.getInstance());
                try {
                    compositor.renderFrame(i, ref.get());
                } catch (IllegalStateException e) {
                    Crashes.trackError(e);
                    bitmaps.add(ref);
                    continue;
                }
                bitmaps.add(ref);
                // The Frame keeps a clone. The original reference is closed in the loop below, so
                // each bitmap lives only as long as its Frame's reference.
                frames.add(new WallpaperAnimation.Frame(renderer.frameDurations[i], ref.clone()));
            }
            for (CloseableReference<Bitmap> bitmapRef : bitmaps) {
                bitmapRef.close();
            }
        }
        return frames;
    }

    public byte[] data;
}
