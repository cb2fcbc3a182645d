/*
 * Replaces MediaCodec in Robolectric tests with an encoder whose input surface turns each posted
 * canvas into one output sample of raw pixels. dequeueOutputBuffer first reports a format change.
 * After that it hands out queued samples one at a time through a single pending buffer at index 0,
 * stepping timestamps by 33000 µs, and asks the caller to try again while the queue is empty.
 * After signalEndOfInputStream it ends with an empty end-of-stream buffer. getOutputBuffer and
 * getOutputBuffers return that pending buffer, and releaseOutputBuffer clears it.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Stand-in for the device's video encoder, which the host lacks: an encoder whose input surface
 * hands each posted canvas on as one output sample, the frame's pixels as big-endian ARGB ints,
 * so that the muxer writes the frames one after another. Used as the Robolectric shadow of
 * MediaCodec.
 */
@Implements(MediaCodec.class)
public class HostVideoEncoder extends ShadowMediaCodec {
    /**
     * Width and height of every frame and of the reported output format.
     */
    public static final int SIZE = 320;
    /**
     * Frames posted by the input surface wait here in order until they are dequeued.
     */
    public final ArrayDeque<byte[]> samples = new ArrayDeque<>();
    public boolean formatReported;
    public boolean endOfStream;
    public long presentationTimeUs;
    public ByteBuffer pending;

    @Implementation
    protected Surface createInputSurface() {
        return new InputSurface();
    }

    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        // The first dequeue reports INFO_OUTPUT_FORMAT_CHANGED, only once, so the caller reads the
        // output format before any sample arrives.
        if (!formatReported) {
            formatReported = true;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        byte[] sample = samples.poll();
        if (sample == null) {
            if (!endOfStream) {
                // Nothing has been posted and input has not ended, so the caller should poll
                // again.
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            // End of stream is reported with an empty buffer at the last sample's timestamp.
            info.set(0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            pending = ByteBuffer.allocate(0);
            return 0;
        }
        pending = ByteBuffer.wrap(sample);
        // The timestamp is advanced before it is used, so the first sample is at 33000 µs and the
        // nth at n times 33000.
        presentationTimeUs += 33000;
        info.set(0, sample.length, presentationTimeUs, 0);
        return 0;
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return MediaFormat.createVideoFormat("video/avc", SIZE, SIZE);
    }

    @Implementation
    protected ByteBuffer[] getOutputBuffers() {
        // Only one buffer exists, at index 0, holding whatever the last dequeue produced.
        return new ByteBuffer[]{pending};
    }

    @Implementation
    protected ByteBuffer getOutputBuffer(int index) {
        return pending;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        pending = null;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        endOfStream = true;
    }

    @Implementation
    protected void stop() {
    }

    @Implementation
    protected void release() {
    }

    /** The input surface: its canvas draws into a frame that becomes a sample when posted. */
    public final class InputSurface extends Surface {
        public Bitmap frame;

        InputSurface() {
            // Surface is built from a SurfaceTexture, here one created with texture name 0.
            super(new SurfaceTexture(0));
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A fresh bitmap for every frame; the dirty rectangle is ignored, and the whole frame
            // is drawn anew.
            frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Relies on lockCanvas having set frame first. A ByteBuffer is big-endian by default,
            // so each ARGB int is stored as its A, R, G and B bytes, and one sample is 320 × 320 ×
            // 4 = 409600 bytes.
            int[] argb = new int[SIZE * SIZE];
            frame.getPixels(argb, 0, SIZE, 0, 0, SIZE, SIZE);
            ByteBuffer pixels = ByteBuffer.allocate(SIZE * SIZE * 4);
            pixels.asIntBuffer().put(argb);
            samples.add(pixels.array());
        }

        @Override
        public boolean isValid() {
            // Always valid, so callers never treat the surface as released.
            return true;
        }
    }
}
