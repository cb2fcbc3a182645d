/*
 * Receives recorder output and passes it to the exporter's MediaMuxer. The first format change
 * registers a track and starts muxing, and every later buffer goes to that track. The end callback
 * releases the muxer, stores the file, and then notifies the listener or deletes the file when
 * removal is asked for.
 */
package app.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;

import app.logging.Logger2;

public final class VideoRecorderCallback implements VideoEncoderThread.EncoderCallback {
    public final File file;
    public final VideoExporter encoder;

    public VideoRecorderCallback(VideoExporter encoder, File file) {
        this.encoder = encoder;
        this.file = file;
    }

    @Override
    public final void onFormatChanged(MediaFormat newFormat) {
        // frameCount holds the track index from addTrack, which onOutput then writes to. The muxer
        // must have its track before start is called.
        encoder.frameCount = encoder.muxer.addTrack(newFormat);
        encoder.muxer.start();
    }

    @Override
    public final void onOutput(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Samples with a negative timestamp are skipped.
        if (bufferInfo.presentationTimeUs >= 0) {
                encoder.muxer.writeSampleData(encoder.frameCount, encodedData, bufferInfo);
        }
    }

    @Override
    public final void onEnd(boolean shouldRemoveFile) {
        Logger2.LogSink.e("create video did finish");
        encoder.releaseMuxer();

        encoder.tempFile = file;

        // If no listener is set and removal is not requested, the file stays on disk and no one is
        // told.
        if (encoder.listener != null && !shouldRemoveFile) {
            encoder.listener.onVideoReady(file);
        }else if(shouldRemoveFile){
            file.delete();
        }
    }
}
