/*
 * Receives encoder output and writes it into the exporter's MediaMuxer. A format change adds a
 * track and starts the muxer, and each output buffer is written to that track. The end callback
 * releases the muxer, records the file, and then either hands the file to the listener or deletes
 * it.
 */
package app.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;

import app.logging.Logger2;

public final class VideoEncoderCallback implements VideoEncoderThread.EncoderCallback {
    public final File file;
    public final VideoExporter encoder;

    public VideoEncoderCallback(VideoExporter encoder, File file) {
        this.encoder = encoder;
        this.file = file;
    }

    @Override
    public final void onFormatChanged(MediaFormat newFormat) {
        // The track index returned by addTrack is stored in frameCount for onOutput. MediaMuxer
        // needs its tracks added before start and rejects writes before start.
        encoder.frameCount = encoder.muxer.addTrack(newFormat);
        encoder.muxer.start();
    }

    @Override
    public final void onOutput(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Buffers with a negative presentation time are dropped rather than written.
        if (bufferInfo.presentationTimeUs >= 0) {
                encoder.muxer.writeSampleData(encoder.frameCount, encodedData, bufferInfo);
        }
    }

    @Override
    public final void onEnd(boolean shouldRemoveFile) {
        Logger2.LogSink.e("create video did finish");
        encoder.releaseMuxer();

        encoder.tempFile = file;

        // With no listener and no removal request, the file is kept without any notification.
        if (encoder.listener != null && !shouldRemoveFile) {
                encoder.listener.onVideoReady(file);
        }else if(shouldRemoveFile){
            file.delete();
        }
    }
}
