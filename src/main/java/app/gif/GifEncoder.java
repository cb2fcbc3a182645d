package app.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes the frames of an animated GIF. The caller writes the "GIF89a" header before the first
 * frame and the trailer byte after the last one; each frame brings its own colour table of at most
 * 256 colours (a frame with more colours is reduced to 3-3-2 bit RGB).
 */
public final class GifEncoder {
    /** Loop count of the animation: 0 loops forever, -1 writes no loop extension. */
    public int repeat = -1;
    /** Palette index shown as transparent, or -1. */
    public int transparentIndex = -1;
    /** Colour shown as transparent when no index is given, or -1 for none. */
    public int transparentColor = -1;
    /** When false, the first frame's colours go to the global colour table. */
    public boolean useLocalColorTable;
    public boolean started;

    /** Appends one frame shown for durationMs milliseconds. */
    public void addFrame(OutputStream out, Bitmap bitmap, int durationMs) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        HashMap<Integer, Integer> indices = new HashMap<>();
        int[] palette = new int[256];
        boolean reduced = false;
        for (int pixel : pixels) {
            int rgb = pixel & 0xFFFFFF;
            if (!indices.containsKey(rgb)) {
                if (indices.size() == 256) {
                    reduced = true;
                    break;
                }
                palette[indices.size()] = rgb;
                indices.put(rgb, indices.size());
            }
        }
        if (reduced) {
            for (int i = 0; i < 256; i++) {
                palette[i] = ((i >> 5) * 255 / 7) << 16 | ((i >> 2 & 7) * 255 / 7) << 8 | (i & 3) * 255 / 3;
            }
        }
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xFFFFFF;
            indexed[i] = (byte) (reduced ? (rgb >> 21 & 7) << 5 | (rgb >> 13 & 7) << 2 | (rgb >> 6 & 3) : indices.get(rgb));
        }
        int colorCount = reduced ? 256 : Math.max(indices.size(), 2);
        int tableBits = 1;
        while (1 << tableBits < colorCount) {
            tableBits++;
        }
        int transparent = transparentIndex;
        if (transparent < 0 && transparentColor != -1 && !reduced && indices.containsKey(transparentColor & 0xFFFFFF)) {
            transparent = indices.get(transparentColor & 0xFFFFFF);
        }

        boolean globalTable = !started && !useLocalColorTable;
        if (!started) {
            // Logical screen descriptor, with the global colour table flag when the first frame's
            // colours go there.
            writeShort(out, width);
            writeShort(out, height);
            out.write(globalTable ? 0xF0 | (tableBits - 1) : 0);
            out.write(0);
            out.write(0);
            if (globalTable) {
                writeColorTable(out, palette, tableBits);
            }
            if (repeat >= 0) {
                out.write(new byte[]{0x21, (byte) 0xFF, 11});
                out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                out.write(new byte[]{3, 1});
                writeShort(out, repeat);
                out.write(0);
            }
            started = true;
        }
        // Graphic control extension: delay in hundredths of a second and the transparent index.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) (transparent >= 0 ? 1 : 0)});
        writeShort(out, Math.round(durationMs / 10f));
        out.write(Math.max(transparent, 0));
        out.write(0);
        // Image descriptor and the frame's own colour table.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(globalTable ? 0 : 0x80 | (tableBits - 1));
        if (!globalTable) {
            writeColorTable(out, palette, tableBits);
        }
        writeLzw(out, indexed, Math.max(tableBits, 2));
    }

    public static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    public static void writeColorTable(OutputStream out, int[] palette, int tableBits) throws IOException {
        for (int i = 0; i < 1 << tableBits; i++) {
            out.write(palette[i] >> 16 & 0xFF);
            out.write(palette[i] >> 8 & 0xFF);
            out.write(palette[i] & 0xFF);
        }
    }

    /** The image data: LZW codes of growing width, packed into sub-blocks of at most 255 bytes. */
    public static void writeLzw(OutputStream out, byte[] indexed, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        HashMap<Integer, Integer> codes = new HashMap<>();
        int nextCode = endCode + 1;
        int codeSize = minCodeSize + 1;
        byte[] block = new byte[255];
        int[] state = new int[3]; // bit buffer, bit count, block length
        emit(out, block, state, clearCode, codeSize);
        int prefix = indexed[0] & 0xFF;
        for (int i = 1; i < indexed.length; i++) {
            int symbol = indexed[i] & 0xFF;
            Integer code = codes.get(prefix << 8 | symbol);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(out, block, state, prefix, codeSize);
            if (nextCode < 4096) {
                codes.put(prefix << 8 | symbol, nextCode);
                if (nextCode++ == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            } else {
                emit(out, block, state, clearCode, codeSize);
                codes.clear();
                nextCode = endCode + 1;
                codeSize = minCodeSize + 1;
            }
            prefix = symbol;
        }
        emit(out, block, state, prefix, codeSize);
        if (nextCode == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        emit(out, block, state, endCode, codeSize);
        if (state[1] > 0) {
            block[state[2]++] = (byte) state[0];
        }
        if (state[2] > 0) {
            out.write(state[2]);
            out.write(block, 0, state[2]);
        }
        out.write(0);
    }

    public static void emit(OutputStream out, byte[] block, int[] state, int code, int codeSize) throws IOException {
        state[0] |= code << state[1];
        state[1] += codeSize;
        while (state[1] >= 8) {
            block[state[2]++] = (byte) state[0];
            state[0] >>>= 8;
            state[1] -= 8;
            if (state[2] == 255) {
                out.write(255);
                out.write(block, 0, 255);
                state[2] = 0;
            }
        }
    }
}
