/*
 * Renders a sequence of bitmap frames into a 320x320 H.264 encoder on a background thread and
 * hands each encoded buffer to an EncoderCallback. run starts the encoder, then draws one frame
 * onto the encoder's input surface with drawFrame and loops on drainEncoder until an output
 * buffer, restamped from accumulated frame durations, or end of stream comes back. Once the source
 * is exhausted, the last frame is redrawn twice before drawFrame reports the end. Clearing running
 * also ends the loop, and the finally block releases the codec and surface.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.logging.Logger2;
import app.paint.BoardPaint;

public final class VideoEncoderThread extends Thread {

    /**
     * Wait passed to dequeueOutputBuffer in microseconds; 1000 is 1 ms, so drainEncoder returns
     * quickly and run can re-check running.
     */
    public final long timeoutUs;
    public MediaCodec encoder;
    public MediaCodec.BufferInfo bufferInfo;
    public volatile boolean running = true;
    public VideoExporter.FrameSequence frameSource;
    public Surface inputSurface;
    public long timeOffsetUs = 0;
    public EncoderCallback listener;
    public boolean encodeSucceeded = true;
    public VideoExporter.Frame currentFrame;
    public VideoExporter.Frame lastFrame;
    public BoardPaint paint;
    /**
     * Timestamp of the first encoded frame; each later buffer is stamped with this plus
     * timeOffsetUs, the sum of the durations of frames already emitted.
     */
    public long basePresentationTimeUs = 0;
    /**
     * Counts redraws of lastFrame after the source ran dry; at 2, drawFrame stops.
     */
    public int repeatedFrames;

    public VideoEncoderThread(final VideoExporter.FrameSequence frameSource) {
        this.frameSource = frameSource;
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.timeoutUs = 1000;
        this.paint = new BoardPaint(0);
    }

    public final boolean drawFrame() {
        // For example, after the last real frame the next two calls redraw lastFrame (count 1,
        // then 2), and the third returns false.
        if (repeatedFrames == 2) return false;
        Canvas canvas = inputSurface.lockCanvas(null);
        if (canvas == null) return true;
        try {
            currentFrame = frameSource.nextFrame();
            if (currentFrame != null) {
                // the source has more frames unless its last segment is exhausted
                boolean hasNext;
                // An empty segment list counts as exhausted; only on the last segment do its frame
                // count and position decide.
                if (!frameSource.frames.isEmpty()) {
                    if (frameSource.currentIndex == frameSource.frames.size() - 1) {
                        VideoExporter.FrameSource segment = frameSource.frames.get(frameSource.currentIndex);
                        hasNext = segment.getFrameCount() > 0 && segment.position < segment.getFrameCount();
                    } else {
                        hasNext = true;
                    }
                } else {
                    hasNext = false;
                }
                // The final frame's bitmap is copied into lastFrame so it can still be redrawn
                // after nextFrame starts returning null.
                if (!hasNext)
                    lastFrame = new VideoExporter.Frame(1, Bitmap.createBitmap(currentFrame.bitmap));
            }
            VideoExporter.Frame cur;
            if (currentFrame != null) {
                cur = currentFrame;
            } else {
                cur = lastFrame;
                repeatedFrames++;
            }
            canvas.drawBitmap(cur.bitmap, 0, 0, paint);
        } finally {
            if (inputSurface.isValid() && running)
                inputSurface.unlockCanvasAndPost(canvas);
        }
        return true;
    }

    public final boolean drainEncoder() {
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
        boolean drained = false;
        // A timeout or a buffers-changed result returns false, so run polls again.
        if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER
                && outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                listener.onFormatChanged(encoder.getOutputFormat());
            } else if (outputBufferIndex >= 0) {
                final ByteBuffer encodedData;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    encodedData = encoder.getOutputBuffer(outputBufferIndex);
                } else {
                    encodedData = outputBuffers[outputBufferIndex];
                }
                // A buffer flagged exactly as codec config has its size zeroed, so it is released
                // without reaching onOutput and does not advance the timestamps.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    bufferInfo.size = 0;
                }
                boolean isFrameOut = (bufferInfo.size > 0);
                if (isFrameOut) {
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                    if (basePresentationTimeUs == 0)
                        basePresentationTimeUs = bufferInfo.presentationTimeUs;
                    // The codec's own timestamps are replaced: with base B and frame duration d,
                    // outputs get B, B+d, B+2d.
                    bufferInfo.presentationTimeUs = basePresentationTimeUs + timeOffsetUs;
                    if (currentFrame != null) {
                        timeOffsetUs += currentFrame.duration;
                    } else {
                        timeOffsetUs += lastFrame.duration;
                    }
                    if (listener != null) {
                        listener.onOutput(encodedData, bufferInfo);
                    }
                }
                drained = isFrameOut;
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                // True once a frame was emitted or end of stream is flagged, which lets run go on
                // to draw the next frame.
                return drained || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
        }
        return false;
    }

    /**
     * Configures encoder and starts it.
     */
    public final void startEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 320);
        // The surface color format makes the codec take input from createInputSurface, which must
        // be called between configure and start.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 3000000); // 3 Mb/s
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
    }

    public final void stopEncoder() {
        if (encoder != null)
            try {
                // A failing stop is only logged; release still runs in finally.
                encoder.stop();
            } catch (Exception e) {
                Logger2.log(e);
            } finally {
                encoder.release();
            }
        if (inputSurface != null)
            inputSurface.release();
    }

    @Override
    public final void run() {
        setPriority(Thread.MIN_PRIORITY);
        try {
            startEncoder();
            while (running) {
                boolean hasNext = drawFrame();
                if (hasNext) {
                    while (!drainEncoder()) {
                        if (!running) {
                            // Stopped while waiting for output: end of input is signalled with
                            // onEnd(true), and the outer loop exits because running is false.
                            encoder.signalEndOfInputStream();
                            if (listener != null) listener.onEnd(true);
                            break;
                        }
                    }
                } else {
                    // drawFrame found the last frame already repeated twice, so end of input is
                    // signalled and onEnd receives false.
                    encoder.signalEndOfInputStream();
                    if (listener != null) listener.onEnd(false);
                    running = false;
                    Logger2.instance.e("Decode finished");
                }
            }
        } catch (Exception e) {
            // Any exception from starting, drawing or draining ends the loop and is recorded here;
            // stopEncoder still runs in finally.
            encodeSucceeded = false;
            Logger2.log(e);
        } finally {
            Logger2.instance.e("release codec");
            stopEncoder();
        }
    }

    public interface EncoderCallback {
        void onOutput(final ByteBuffer encodedData, final MediaCodec.BufferInfo bufferInfo);

        void onFormatChanged(final MediaFormat newFormat);

        void onEnd(final boolean finished);
    }
}
