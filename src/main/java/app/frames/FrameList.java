package app.frames;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor;

import java.util.ArrayList;
import java.util.List;

import refs.ReleasableRef;

/**
 * Gives the compositor access to already rendered frames by index.
 */
public final class FrameList implements AnimatedImageCompositor.a_2
{
    public final List<ReleasableRef<Bitmap>> frames;

    public FrameList(ArrayList<ReleasableRef<Bitmap>> frames) {
        this.frames = frames;
    }

    @Override
    public ReleasableRef<Bitmap> a(int frameIndex) {
        // The caller receives its own reference, and the one kept in the list stays open.
        return ReleasableRef.cloneOrNull(frames.get(frameIndex));
    }

    @Override
    public void b() {
        // NO-OP
    }
}
