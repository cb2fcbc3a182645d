/*
 * Adapts a decoded animated image to the animated drawable backend interface, rendering one frame
 * at a time into a reusable bitmap that is then drawn on a canvas. The constructor rewrites short
 * frame durations, caps the render bounds to the image size and caches each frame's info.
 * renderFrame fetches a frame, draws it through drawFrame and disposes of it. drawFrame scales the
 * frame's size and offset by the bounds-to-image ratio and draws into frameBitmap, which
 * ensureBitmap grows and clears. dropCaches recycles that bitmap, and getMemoryUsage reports its
 * size.
 */
package app.animation2;

import android.graphics.Canvas;
import android.graphics.Rect;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil;

public final class FrameRenderer implements AnimatedDrawableBackend {
    public final AnimatedDrawableUtil animationBackend;
    public final AnimatedImageResult animationInfo;
    public final AnimatedImage frameSource;
    public final int[] frameDurations;
    public final Rect bounds;
    public final boolean enableLoop;
    public final AnimatedDrawableFrameInfo[] frameInfos;
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();
    public android.graphics.Bitmap frameBitmap;

    public FrameRenderer(AnimatedDrawableUtil backend, AnimatedImageResult info, Rect bounds, boolean enableLoop) {
        this.animationBackend = backend;
        this.animationInfo = info;
        this.frameSource = info.getImage();
        // The loop below writes straight into this array, and all the duration and timestamp
        // methods read the rewritten values.
        this.frameDurations = frameSource.getFrameDurations();
        // Frames shorter than 11 ms are shown for 100 ms
        for (int i = 0; i < frameDurations.length; i++) {
            // Example: durations {0, 50, 10} become {100, 50, 100}.
            if (frameDurations[i] < 11) {
                frameDurations[i] = 100;
            }
        }
        // Total duration and frame start times are computed but not kept
        int totalDuration = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            totalDuration += frameDurations[i];
        }
        int[] frameTimestamps = new int[frameDurations.length];
        int timestamp = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            frameTimestamps[i] = timestamp;
            timestamp += frameDurations[i];
        }
        this.bounds = computeBounds(frameSource, bounds);
        this.enableLoop = enableLoop;
        this.frameInfos = new AnimatedDrawableFrameInfo[frameSource.getFrameCount()];
        for (int i = 0; i < frameSource.getFrameCount(); i++) {
            // Frame info is read once here, so getFrameInfo is a plain array lookup afterwards.
            frameInfos[i] = frameSource.getFrameInfo(i);
        }
    }

    /**
     * With null bounds the full image size is used; otherwise each side is the smaller of the
     * requested and image size, so bounds of 300x100 on a 200x200 image give 200x100. The origin
     * is always 0,0, so any offset in the passed rect is dropped.
     */
    public static Rect computeBounds(AnimatedImage frameSource, Rect bounds) {
        if (bounds == null) {
            return new Rect(0, 0, frameSource.getWidth(), frameSource.getHeight());
        } else {
            return new Rect(
                0,
                0,
                Math.min(bounds.width(), frameSource.getWidth()),
                Math.min(bounds.height(), frameSource.getHeight())
            );
        }
    }

    public final synchronized void ensureBitmap(int width, int height) {
        android.graphics.Bitmap bmp = this.frameBitmap;
        // The bitmap is replaced only when it is too small in either dimension. A larger one is
        // kept and reused, so it can exceed the requested size.
        if (bmp != null && (bmp.getWidth() < width || frameBitmap.getHeight() < height)) {
            synchronized (this) {
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }
        }
        if (frameBitmap == null) {
            frameBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        }
        // Clears to transparent so pixels from the previous frame do not show through.
        frameBitmap.eraseColor(0);
    }

    @Override
    public void renderFrame(int frameNumber, Canvas canvas) {
        AnimatedImageFrame frame = frameSource.getFrame(frameNumber);
        try {
            frameSource.doesRenderSupportScaling();
            drawFrame(canvas, frame);
        } finally {
            // Done in finally so the frame is released even when drawing throws.
            frame.dispose();
        }
    }

    public final void drawFrame(Canvas canvas, AnimatedImageFrame frame) {
        // Example: bounds 100 wide on a 200-wide image give a ratio of 0.5, so a frame 80 wide at
        // x offset 31 renders 40 wide at offset 15. Sizes are rounded, while offsets are
        // truncated.
        double widthRatio = (double) bounds.width() / (double) frameSource.getWidth();
        double heightRatio = (double) bounds.height() / (double) frameSource.getHeight();
        // Any animated image's frame, Fresco's WebP frame or the stand-in decoder's.
        AnimatedImageFrame webpFrame = frame;
        int currentFrameWidth = (int) Math.round(webpFrame.getWidth() * widthRatio);
        int currentFrameHeight = (int) Math.round(webpFrame.getHeight() * heightRatio);
        int currentFrameXOffset = (int) (webpFrame.getXOffset() * widthRatio);
        int currentFrameYOffset = (int) (webpFrame.getYOffset() * heightRatio);
        // The bitmap and the two rects are shared by every call, so sizing, rendering and drawing
        // must happen as one locked step.
        synchronized (this) {
            int desiredWidth = bounds.width();
            int desiredHeight = bounds.height();
            ensureBitmap(desiredWidth, desiredHeight);
            webpFrame.renderFrame(currentFrameWidth, currentFrameHeight, frameBitmap);
            srcRect.set(0, 0, desiredWidth, desiredHeight);
            // The destination has the same size as the source, shifted by the frame's scaled
            // offset, so drawBitmap moves the pixels without scaling them.
            dstRect.set(currentFrameXOffset, currentFrameYOffset, desiredWidth + currentFrameXOffset, desiredHeight + currentFrameYOffset);
            canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);
        }
    }

    @Override
    public int getFrameCount() {
        return frameSource.getFrameCount();
    }

    @Override
    public AnimatedImageResult getAnimatedImageResult() {
        return animationInfo;
    }

    @Override
    public int getDurationMs() {
        // Summed from the rewritten durations, so frames shorter than 11 ms count as 100 ms.
        return animationBackend.getTotalDurationFromFrameDurations(frameDurations);
    }

    @Override
    public int getLoopCount() {
        return frameSource.getLoopCount();
    }

    @Override
    public int getWidth() {
        return frameSource.getWidth();
    }

    @Override
    public int getHeight() {
        return frameSource.getHeight();
    }

    @Override
    public int getRenderedWidth() {
        return bounds.width();
    }

    @Override
    public int getRenderedHeight() {
        return bounds.height();
    }

    @Override
    public AnimatedDrawableFrameInfo getFrameInfo(int frameNumber) {
        return frameInfos[frameNumber];
    }

    @Override
    public int getFrameForTimestampMs(int timestampMs) {
        // Frame start times are rebuilt from the durations on every call, and that timeline is
        // then searched for the given time.
        return animationBackend.getFrameForTimestampMs(animationBackend.getFrameTimeStampsFromDurations(frameDurations), timestampMs);
    }

    @Override
    public int getTimestampMsForFrame(int frameNumber) {
        return animationBackend.getFrameTimeStampsFromDurations(frameDurations)[frameNumber];
    }

    @Override
    public int getDurationMsForFrame(int frameNumber) {
        return frameDurations[frameNumber];
    }

    @Override
    public int getFrameForPreview() {
        return animationInfo.getFrameForPreview();
    }

    @Override
    public AnimatedDrawableBackend forNewBounds(Rect newBounds) {
        // Builds a fresh renderer from the same image result, so all state derived from the
        // bounds, including the bitmap, is recomputed.
        return new FrameRenderer(animationBackend, animationInfo, newBounds, enableLoop);
    }

    @Override
    public synchronized int getMemoryUsage() {
        // Zero until the first frame is drawn, and again after dropCaches.
        return frameBitmap == null ? 0 : animationBackend.getSizeOfBitmap(frameBitmap);
    }

    @Override
    public CloseableReference<Bitmap> getPreDecodedFrame(int frameNumber) {
        return animationInfo.getDecodedFrame(frameNumber);
    }

    @Override
    public boolean hasPreDecodedFrame(int frameNumber) {
        return animationInfo.hasDecodedFrame(frameNumber);
    }

    @Override
    public synchronized void dropCaches() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

}
