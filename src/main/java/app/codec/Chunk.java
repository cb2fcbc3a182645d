package app.codec;

import sandbox.art.webpencoder.muxer.WebpChunkType;

/**
 * One chunk of a WebP file as WebpEncodeConsumer reads it from an encoded frame and ChunkWriter
 * writes it: the canvas header (VP8X), the animation header (ANIM), a frame (ANMF) or a frame's
 * image data (VP8, VP8L).
 */
public final class Chunk {
    public final WebpChunkType type;

    // VP8X
    public boolean reservedFlag;
    public boolean hasAnimation;
    public boolean hasXmp;
    public boolean hasExif;
    public boolean hasAlpha;

    // VP8X and ANMF: the size less one
    public int width;
    public int height;

    // ANIM
    public int backgroundColor;
    public int loopCount;

    // ANMF
    public int offsetX;
    public int offsetY;
    public int duration;
    public boolean skipBlending;
    public boolean disposeToBackground;

    // VP8, VP8L and ANMF: the image data
    public boolean lossless;
    public byte[] payload;

    public Chunk(WebpChunkType type) {
        this.type = type;
    }
}
