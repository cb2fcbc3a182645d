/*
 * Serves already rendered frames back to AnimatedImageCompositor by frame index while it composes
 * later ones. getCachedBitmap returns a new reference, or null when the stored reference is null
 * or closed, and the caller must close it.
 */
package app.frames;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor;

import java.util.ArrayList;
import java.util.List;

import com.facebook.common.references.CloseableReference;

public final class FrameList implements AnimatedImageCompositor.Callback
{
    public final List<CloseableReference<Bitmap>> frames;

    public FrameList(ArrayList<CloseableReference<Bitmap>> frames) {
        this.frames = frames;
    }

    @Override
    public CloseableReference<Bitmap> getCachedBitmap(int frameIndex) {
        return CloseableReference.cloneOrNull(frames.get(frameIndex));
    }

    @Override
    public void onIntermediateResult(int frameNumber, Bitmap bitmap) {
        // NO-OP
    }
}
