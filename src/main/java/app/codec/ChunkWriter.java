/*
 * Serializes Chunk records into tagged binary chunks on the stream held by a StreamHolder.
 * writeChunk picks a layout from the chunk type's ordinal and emits it only through
 * writeLittleEndianInt and writeBytes, so bytesWritten always equals the total output length. Each
 * layout starts with a four-character tag and a four-byte little-endian size.
 */
package app.codec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;
import stream.StreamHolder;

public final class ChunkWriter {
    public final StreamHolder output;
    
    public int bytesWritten;
    
    public ChunkWriter(final StreamHolder output) {
        this.output = output;
    }
    
    /**
     * output.stream must be a FileOutputStream or the cast throws ClassCastException; only the
     * first size bytes of buffer are written.
     */
    public void writeBytes(final int size, final byte[] buffer) throws IOException {
        ((FileOutputStream) this.output.stream).write(buffer, 0, size);
        this.bytesWritten += size;
    }
    
    public void writeChunk(final Chunk chunk) throws IOException {
        System.out.println(chunk.type.toString());

        // Chunk types are distinguished by their ordinal.
        switch (chunk.type.ordinal()) {
            // Ordinal 0 has a ten-byte body: four flag bytes plus three-byte width and height (4 +
            // 3 + 3 = 10).
            case 0:
                this.writeBytes(4, new byte[] {'V', 'P', '8', 'X'});
                this.writeLittleEndianInt(10, 4);
                // BitSet bit n becomes bit n % 8 of byte n / 8 in toByteArray, so setting only bit
                // 4 yields a first byte of 0x10.
                final BitSet flags = new BitSet(32);
                flags.set(0, chunk.reservedFlag);
                flags.set(4, chunk.hasAlpha);
                flags.set(2, chunk.hasXmp);
                flags.set(3, chunk.hasExif);
                flags.set(1, chunk.hasAnimation);
                final byte[] flagBytes = new byte[4];
                final byte[] flagArray = flags.toByteArray();
                // toByteArray stops at the highest set bit and is empty when no flag is set, so
                // copying into the zeroed array pads the field to four bytes.
                for (int n = 0; n < flagArray.length; ++n) {
                    flagBytes[n] = flagArray[n];
                }
                this.writeBytes(4, flagBytes);
                this.writeLittleEndianInt(chunk.width, 3);
                this.writeLittleEndianInt(chunk.height, 3);
                break;
                
            // Ordinal 3 has six body bytes: a four-byte background color, then a two-byte loop
            // count.
            case 3:
                this.writeBytes(4, new byte[] {'A', 'N', 'I', 'M'});
                this.writeLittleEndianInt(6, 4);
                this.writeLittleEndianInt(chunk.backgroundColor, 4);
                this.writeLittleEndianInt(chunk.loopCount, 2);
                break;
                
            case 1:
            case 2:
                this.writeBytes(4, chunk.lossless ? new byte[] {'V', 'P', '8', 'L'} : new byte[] {'V', 'P', '8', ' '});
                this.writeLittleEndianInt(chunk.payload.length,4);
                this.writeBytes(chunk.payload.length, chunk.payload);
                // Adds one zero byte when the payload length is odd, keeping the chunk even-sized
                // while the size field holds the unpadded length.
                this.writeBytes(chunk.payload.length & 1, new byte[1]);
                break;
                
            case 4:
                this.writeBytes(4, new byte[] {'A', 'N', 'M', 'F'});
                // 24 is the 16-byte frame header (five three-byte fields and one flag byte) plus
                // the nested tag and size, so a 101-byte payload gives 24 + 101 + 1 = 126.
                this.writeLittleEndianInt(24 + chunk.payload.length + (chunk.payload.length & 1),4);
                this.writeLittleEndianInt(chunk.offsetX,3);
                this.writeLittleEndianInt(chunk.offsetY,3);
                this.writeLittleEndianInt(chunk.width,3);
                this.writeLittleEndianInt(chunk.height,3);
                this.writeLittleEndianInt(chunk.duration,3);
                final BitSet indices = new BitSet(8);
                indices.set(1, chunk.skipBlending);
                indices.set(0, chunk.disposeToBackground);
                final byte[] indexBytes = new byte[1];
                final byte[] indexArray = indices.toByteArray();
                for (int n = 0; n < indexArray.length; ++n) {
                    indexBytes[n] = indexArray[n];
                }
                this.writeBytes(1, indexBytes);
                if (chunk.lossless) {
                    this.writeBytes(4, new byte[] {'V', 'P', '8', 'L'});
                } else {
                    this.writeBytes(4, new byte[] {'V', 'P', '8', ' '});
                }
                this.writeLittleEndianInt(chunk.payload.length, 4);
                this.writeBytes(chunk.payload.length, chunk.payload);
                this.writeBytes(chunk.payload.length & 1, new byte[1]);
            
                break;
                
            default:
                throw new IOException("Not supported chunk type.");
        }
    }
    
    /**
     * Only the low-order bytes are written and higher bytes are dropped, so 300 with width 3
     * writes 2C 01 00.
     */
    public void writeLittleEndianInt(final int value, final int bytes) throws IOException {
        this.writeBytes(bytes, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
}
