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
    
    public void writeBytes(final int size, final byte[] buffer) throws IOException {
        ((FileOutputStream) this.output.stream).write(buffer, 0, size);
        this.bytesWritten += size;
    }
    
    public void writeChunk(final Chunk chunk) throws IOException {
        System.out.println(chunk.type.toString());

        // Chunk types are distinguished by their ordinal.
        switch (chunk.type.ordinal()) {
            case 0:
                this.writeBytes(4, new byte[] {});
                this.writeLittleEndianInt(10, 4);
                final BitSet flags = new BitSet(32);
                flags.set(0, chunk.hasAlpha);
                flags.set(4, chunk.hasThumbnail);
                flags.set(2, chunk.hasMetadata);
                flags.set(3, chunk.hasProfile);
                flags.set(1, chunk.hasPalette);
                final byte[] flagBytes = new byte[4];
                final byte[] flagArray = flags.toByteArray();
                for (int n = 0; n < flagArray.length; ++n) {
                    flagBytes[n] = flagArray[n];
                }
                this.writeBytes(4, flagBytes);
                this.writeLittleEndianInt(chunk.width, 3);
                this.writeLittleEndianInt(chunk.height, 3);
                break;
                
            case 3:
                this.writeBytes(4, new byte[] {});
                this.writeLittleEndianInt(6, 4);
                this.writeLittleEndianInt(chunk.timestamp, 4);
                this.writeLittleEndianInt(chunk.loopCount, 2);
                break;
                
            case 1:
            case 2:
                this.writeBytes(4, new byte[] {});
                this.writeLittleEndianInt(chunk.data.length,4);
                this.writeBytes(chunk.data.length, chunk.data);
                break;
                
            case 4:
                this.writeBytes(4, new byte[] {});
                this.writeLittleEndianInt(24 + chunk.data.length,4);
                this.writeLittleEndianInt(chunk.x,3);
                this.writeLittleEndianInt(chunk.y,3);
                this.writeLittleEndianInt(chunk.width,3);
                this.writeLittleEndianInt(chunk.height,3);
                this.writeLittleEndianInt(chunk.delay,3);
                final BitSet indices = new BitSet(8);
                indices.set(1, chunk.hasAnimation);
                indices.set(0, chunk.isFinal);
                final byte[] indexBytes = new byte[1];
                final byte[] indexArray = indices.toByteArray();
                for (int n = 0; n < indexArray.length; ++n) {
                    indexBytes[n] = indexArray[n];
                }
                this.writeBytes(1, indexBytes);
                if (chunk.keyFrame) {
                    this.writeBytes(4, new byte[] {});
                } else {
                    this.writeBytes(4, new byte[] {});
                }
                this.writeLittleEndianInt(chunk.data.length, 4);
                this.writeBytes(chunk.data.length, chunk.data);
            
                break;
                
            default:
                throw new IOException("Not supported chunk type.");
        }
    }
    
    public void writeLittleEndianInt(final int value, final int bytes) throws IOException {
        this.writeBytes(bytes, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
}
