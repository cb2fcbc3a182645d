package app.animation2;

import android.graphics.Rect;

import com.facebook.imagepipeline.animated.base.AnimatedImageResult;

/** Defines a factory for creating rendering backends */
public interface FrameRendererFactory {
    /**
     * Creates a renderer that draws the given animation within the given bounds.
     */
    FrameRenderer createRenderer(AnimatedImageResult animationInfo, Rect bounds);
}
