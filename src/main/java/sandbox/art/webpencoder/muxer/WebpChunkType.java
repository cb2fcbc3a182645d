package sandbox.art.webpencoder.muxer;

/**
 * The chunks of a WebP file that the animation writer handles. ChunkWriter tells them apart by
 * their order: VP8X, VP8, VP8L, ANIM, ANMF.
 */
public enum WebpChunkType {
    VP8X,
    VP8,
    VP8L,
    ANIM,
    ANMF
}
