package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.facebook.animated.webp.WebPImage;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.google.webp.WebPAnimatedImage;

import java.io.IOException;
import java.util.ArrayList;

import app.logging.Logger2;

/**
 * An animated WebP played frame by frame: every frame is composed over the ones before it into a
 * canvas-sized bitmap when the animation is decoded, and frameReferences keeps those bitmaps.
 */
public final class WebPAnimation {

    public final AnimatedImage image;
    public final ArrayList<CloseableReference<Bitmap>> frameReferences = new ArrayList<>();
    /** How many more times the animation plays once it has played through. */
    public int loopCount;
    public int position;

    public WebPAnimation(AnimatedImage image) {
        this.image = image;
    }

    /**
     * Decodes an animated (or still) WebP, or gives null when the data is none or can't be read.
     */
    public static WebPAnimation decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            WebPAnimation animation = new WebPAnimation(decodeImage(data));
            animation.renderFrames();
            return animation;
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        }
    }

    /**
     * Fresco's animated WebP image of the data; where its native decoder can't be loaded, as on a
     * JVM, the stand-in decoder's.
     */
    public static AnimatedImage decodeImage(byte[] data) throws IOException {
        try {
            return WebPImage.createFromByteArray(data, ImageDecodeOptions.defaults());
        } catch (UnsatisfiedLinkError | NoClassDefFoundError | IllegalStateException e) {
            return WebPAnimatedImage.decode(data);
        }
    }

    /** Composes each frame over the previous one, as the frame's blend and dispose flags say. */
    public void renderFrames() {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint copy = new Paint();
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (int i = 0; i < image.getFrameCount(); i++) {
            AnimatedImageFrame frame = image.getFrame(i);
            AnimatedDrawableFrameInfo info = image.getFrameInfo(i);
            Bitmap frameBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            frame.renderFrame(frame.getWidth(), frame.getHeight(), frameBitmap);
            frame.dispose();
            boolean blend = info.blendOperation == AnimatedDrawableFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS;
            canvas.drawBitmap(frameBitmap, info.xOffset, info.yOffset, blend ? null : copy);
            frameBitmap.recycle();
            frameReferences.add(CloseableReference.of(canvasBitmap.copy(Bitmap.Config.ARGB_8888, false),
                    SimpleBitmapReleaser.getInstance()));
            if (info.disposalMethod == AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                canvas.save();
                canvas.clipRect(info.xOffset, info.yOffset, info.xOffset + info.width, info.yOffset + info.height);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.restore();
            }
        }
        canvasBitmap.recycle();
    }

    public AnimationFrame firstFrame() {
        if (frameReferences.isEmpty()) {
            return new AnimationFrame(null, 0);
        }
        return new AnimationFrame(frameReferences.get(0).get(), image.getFrameDurations()[0]);
    }

    /** The next frame, going round loopCount more times; null once it has played through. */
    public AnimationFrame nextFrame() {
        if (frameReferences.isEmpty()) {
            return null;
        }
        if (position >= frameReferences.size()) {
            if (loopCount <= 0) {
                return null;
            }
            loopCount--;
            position = 0;
        }
        AnimationFrame frame = new AnimationFrame(frameReferences.get(position).get(), image.getFrameDurations()[position]);
        position++;
        return frame;
    }

    /** A composed frame and how long it shows, in milliseconds. */
    public static final class AnimationFrame {
        public Bitmap bitmap;
        public int duration;

        public AnimationFrame(Bitmap bitmap, int duration) {
            this.bitmap = bitmap;
            this.duration = duration;
        }
    }
}
