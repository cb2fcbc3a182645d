package export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.codec.ChunkWriter;
import app.codec.WriterState;
import stream.StreamHolder;

/**
 * Writes an animated WebP file frame by frame: WebpEncodeConsumer encodes each frame and writes
 * its chunks through state; release() ends the file.
 */
public final class WebpExporter {
    public final File file;
    public final StreamHolder output;
    public final WriterState state;
    public final Options options = new Options();
    /** Set until the first frame has given the canvas size. */
    public boolean firstFrame = true;

    public WebpExporter(Context context, File file) throws IOException {
        this.file = file;
        this.output = new StreamHolder(new FileOutputStream(file));
        this.state = new WriterState(new ChunkWriter(output));
        // the animation loops forever
        state.lastIndex = 0;
    }

    /** Closes the file and puts the file's size in its RIFF header; a write error is thrown unchecked. */
    public void release() {
        try {
            output.stream.close();
            try (RandomAccessFile riff = new RandomAccessFile(file, "rw")) {
                long size = riff.length() - 8;
                riff.seek(4);
                for (int i = 0; i < 4; i++) {
                    riff.write((int) (size >> (8 * i)) & 0xff);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** How the frames are encoded; mode 0 is lossless. */
    public static final class Options {
        public int mode;
    }
}
