package stream;

import java.io.OutputStream;

/**
 * The stream a ChunkWriter writes a WebP file to.
 */
public final class StreamHolder {
    public final OutputStream stream;

    public StreamHolder(OutputStream stream) {
        this.stream = stream;
    }
}
