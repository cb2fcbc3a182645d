package app.codec;

public final class WriterState {
    /**
     * The chunk writer to write the encoded data with.
     */
    public ChunkWriter writer;
    
    public boolean enabled = true;

    public int lastIndex = -1;
    
    public int lastOffset = -1;

    public int frameWidth;

    public int frameHeight;

    public WriterState(final ChunkWriter writer) {
        this.writer = writer;
    }
}
