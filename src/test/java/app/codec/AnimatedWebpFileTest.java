/*
 * Builds a two-frame lossless animated WebP by hand through the exporter's ChunkWriter, then
 * decodes it and steps through its frames. vp8lOfSolidFrame encodes a solid image with libwebp and
 * cuts out its VP8L bitstream, frame wraps that in an ANMF chunk, and the test writes the header
 * and chunks in container order, reading the file back only after release.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.webp.libwebpJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.animation.WebPAnimation;
import export.WebpExporter;
import sandbox.art.webpencoder.muxer.WebpChunkType;

/**
 * An animation written chunk by chunk through the exporter reads back as the same frames, in
 * order and with their durations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedWebpFileTest {

    private static byte[] vp8lOfSolidFrame(int rgb) {
        // Three bytes per pixel, 36 in all, each pixel taking red, green and blue from rgb's top,
        // middle and low byte.
        byte[] pixels = new byte[4 * 3 * 3];
        for (int i = 0; i < pixels.length; i += 3) {
            pixels[i] = (byte) (rgb >> 16);
            pixels[i + 1] = (byte) (rgb >> 8);
            pixels[i + 2] = (byte) rgb;
        }
        // A simple WebP holds RIFF, size and WEBP in 12 bytes, then the VP8L tag and its
        // little-endian size, so the bitstream starts at byte 20; only size bytes 16 and 17 are
        // read, enough for a frame this small.
        byte[] webp = libwebpJNI.wrap_WebPEncodeLosslessRGB(pixels, 1, 1, new int[1], 4, 3, 12);
        // The VP8L bitstream alone, without the pad byte that evens out its chunk.
        return Arrays.copyOfRange(webp, 20, 20 + (webp[16] & 0xff | (webp[17] & 0xff) << 8));
    }

    /**
     * Each frame is 3 by 2 and flagged lossless, matching its VP8L payload.
     */
    private static Chunk frame(int rgb, int duration) {
        Chunk anmf = new Chunk(WebpChunkType.ANMF);
        anmf.width = 3;
        anmf.height = 2;
        anmf.duration = duration;
        anmf.lossless = true;
        anmf.payload = vp8lOfSolidFrame(rgb);
        return anmf;
    }

    @Test
    public void framesReadBackInOrderWithTheirDurationsAndLoop() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anim.webp");
        WebpExporter exporter = new WebpExporter(RuntimeEnvironment.getApplication(), file);
        ChunkWriter writer = exporter.state.writer;
        // The RIFF tag comes first, its size field written as 0, then the WEBP form type.
        writer.writeBytes(4, new byte[]{'R', 'I', 'F', 'F'});
        writer.writeLittleEndianInt(0, 4);
        writer.writeBytes(4, new byte[]{'W', 'E', 'B', 'P'});
        // VP8X with the animation flag must come before ANIM and the ANMF frames for the file to
        // be read as animated.
        Chunk vp8x = new Chunk(WebpChunkType.VP8X);
        vp8x.hasAnimation = true;
        vp8x.width = 3;
        vp8x.height = 2;
        writer.writeChunk(vp8x);
        Chunk anim = new Chunk(WebpChunkType.ANIM);
        anim.backgroundColor = -1;
        writer.writeChunk(anim);
        writer.writeChunk(frame(0xE91E63, 120));
        writer.writeChunk(frame(0x2196F3, 80));
        exporter.release();

        WebPAnimation animation = WebPAnimation.decode(Files.readAllBytes(file.toPath()));
        assertEquals(2, animation.image.getFrameCount());
        // 120 + 80 = 200.
        assertEquals(200, animation.image.getDuration());
        // The test expects this to give two passes over the two frames, four frames in all, then
        // null.
        animation.loopCount = 1;
        int[] colours = {0xFFE91E63, 0xFF2196F3, 0xFFE91E63, 0xFF2196F3};
        int[] durations = {120, 80, 120, 80};
        for (int i = 0; i < colours.length; i++) {
            WebPAnimation.AnimationFrame next = animation.nextFrame();
            // Pixel (1, 1) lies inside the 3-by-2 frame; the decoded colour gains an opaque alpha
            // byte.
            assertEquals(colours[i], next.bitmap.getPixel(1, 1));
            assertEquals(durations[i], next.duration);
        }
        assertNull(animation.nextFrame());
    }
}
