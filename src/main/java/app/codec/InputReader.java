/*
 * Reads raw bytes and little-endian integers from an in-memory stream, adding each read's count to
 * position. readFully requires an exact count, while readLittleEndianInt accepts short reads.
 */
package app.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class InputReader {
    public final InputStream input;
    
    public int position;
    
    public int bytesRead;
    
    public InputReader(final ByteArrayInputStream input) {
        this.input = input;
    }
    
    public int readInto(final int max, final byte[] buffer) throws IOException {
        final int bytesRead = this.input.read(buffer, 0, max);
        this.position += bytesRead;
        return bytesRead;
    }
    
    /**
     * Makes a single read call, so any return below max, such as at the end of the input, throws.
     */
    public byte[] readFully(final int max) throws IOException {
        final byte[] buffer = new byte[max];
        final int bytesRead = this.readInto(max, buffer);
        if (bytesRead != max) {
            throw new IOException("Can not read all bytes.");
        }
        return buffer;
    }
    
    // Reads up to four bytes and decodes them as a little-endian int.
    public int readLittleEndianInt(final int max) throws IOException {
        // Bytes left unread stay zero, so reading 2C 01 with max 3 still decodes to 300.
        final byte[] buffer = {0, 0, 0, 0};
        this.readInto(max, buffer);
        return ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
    
    /**
     * Each byte is widened to int before comparison, so this matches ASCII tags; buffer needs at
     * least four elements.
     */
    public static boolean matchesTag(final byte[] buffer, final char first, final char second, final char third, final char fourth) {
        return buffer[0] == first && buffer[1] == second && buffer[2] == third && buffer[3] == fourth;
    }
}
