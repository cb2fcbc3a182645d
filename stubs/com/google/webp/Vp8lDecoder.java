/*
 * Decodes a lossless WebP bitstream into ARGB ints in row order. decode checks the signature byte,
 * reads the 14-bit width and height and the 3-bit version, and writes the size into the caller's
 * two-element array. decodeImage then reads the chain of transforms and the main entropy-coded
 * image, and undoes the transforms in reverse order. All reads share one bit cursor, least
 * significant bit first, so calls must follow the stream order. decodeStream serves both the main
 * image and the sub-images holding transform data and prefix-group indices. A read past offset +
 * length throws IOException, as do several malformed codes.
 */
package com.google.webp;

import java.io.IOException;

/**
 * Stand-in (stubs/): a decoder of lossless WebP (VP8L) bitstreams, written for the stand-in of the
 * animated WebP decoder, as Fresco's native one can't load on a JVM. It follows the VP8L format:
 * transforms, colour cache, meta prefix codes and backward references. Lossy (VP8) data is not
 * decoded.
 */
public final class Vp8lDecoder {

    private static final int[] CODE_LENGTH_ORDER = {17, 18, 0, 1, 2, 3, 4, 5, 16, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    /** The (x, y) offsets of the 120 short distance codes. */
    private static final int[] DISTANCE_MAP = {
            0, 1, 1, 0, 1, 1, -1, 1, 0, 2, 2, 0, 1, 2, -1, 2,
            2, 1, -2, 1, 2, 2, -2, 2, 0, 3, 3, 0, 1, 3, -1, 3,
            3, 1, -3, 1, 2, 3, -2, 3, 3, 2, -3, 2, 0, 4, 4, 0,
            1, 4, -1, 4, 4, 1, -4, 1, 3, 3, -3, 3, 2, 4, -2, 4,
            4, 2, -4, 2, 0, 5, 3, 4, -3, 4, 4, 3, -4, 3, 5, 0,
            1, 5, -1, 5, 5, 1, -5, 1, 2, 5, -2, 5, 5, 2, -5, 2,
            4, 4, -4, 4, 3, 5, -3, 5, 5, 3, -5, 3, 0, 6, 6, 0,
            1, 6, -1, 6, 6, 1, -6, 1, 2, 6, -2, 6, 6, 2, -6, 2,
            4, 5, -4, 5, 5, 4, -5, 4, 3, 6, -3, 6, 6, 3, -6, 3,
            0, 7, 7, 0, 1, 7, -1, 7, 5, 5, -5, 5, 7, 1, -7, 1,
            4, 6, -4, 6, 6, 4, -6, 4, 2, 7, -2, 7, 7, 2, -7, 2,
            3, 7, -3, 7, 7, 3, -7, 3, 5, 6, -5, 6, 6, 5, -6, 5,
            8, 0, 4, 7, -4, 7, 7, 4, -7, 4, 8, 1, 8, 2, 6, 6,
            -6, 6, 8, 3, 5, 7, -5, 7, 7, 5, -7, 5, 8, 4, 6, 7,
            -6, 7, 7, 6, -7, 6, 8, 5, 7, 7, -7, 7, 8, 6, 8, 7};

    private final byte[] data;
    private int bitPosition;
    private final int end;

    public int width;
    public int height;
    public boolean hasAlpha;

    private Vp8lDecoder(byte[] data, int offset, int length) {
        this.data = data;
        this.bitPosition = offset * 8;
        this.end = offset + length;
    }

    /** Decodes a VP8L bitstream (the payload of a VP8L chunk) into ARGB pixels, row by row. */
    public static int[] decode(byte[] data, int offset, int length, int[] size) throws IOException {
        Vp8lDecoder decoder = new Vp8lDecoder(data, offset, length);
        if (decoder.readBits(8) != 0x2f) {
            throw new IOException("Not a VP8L bitstream.");
        }
        decoder.width = decoder.readBits(14) + 1;
        decoder.height = decoder.readBits(14) + 1;
        decoder.hasAlpha = decoder.readBits(1) == 1;
        if (decoder.readBits(3) != 0) {
            throw new IOException("Unknown VP8L version.");
        }
        size[0] = decoder.width;
        size[1] = decoder.height;
        return decoder.decodeImage();
    }

    private int readBits(int count) throws IOException {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int byteIndex = bitPosition >> 3;
            if (byteIndex >= end) {
                throw new IOException("VP8L bitstream ends early.");
            }
            value |= ((data[byteIndex] >> (bitPosition & 7)) & 1) << i;
            bitPosition++;
        }
        return value;
    }

    private static final class Transform {
        int type;
        int bits;
        int width;
        int[] data;
    }

    private int[] decodeImage() throws IOException {
        int xsize = width;
        Transform[] transforms = new Transform[4];
        int count = 0;
        while (readBits(1) == 1) {
            Transform transform = new Transform();
            transform.type = readBits(2);
            transform.width = xsize;
            switch (transform.type) {
                case 0:
                case 1:
                    transform.bits = readBits(3) + 2;
                    transform.data = decodeStream(subSize(xsize, transform.bits), subSize(height, transform.bits), false);
                    break;
                case 3:
                    int colors = readBits(8) + 1;
                    int[] palette = decodeStream(colors, 1, false);
                    for (int i = 1; i < colors; i++) {
                        palette[i] = addPixels(palette[i], palette[i - 1]);
                    }
                    transform.data = palette;
                    transform.bits = colors > 16 ? 0 : colors > 4 ? 1 : colors > 2 ? 2 : 3;
                    xsize = subSize(xsize, transform.bits);
                    break;
                default:
                    break;
            }
            transforms[count++] = transform;
        }
        int[] pixels = decodeStream(xsize, height, true);
        for (int i = count - 1; i >= 0; i--) {
            pixels = invert(transforms[i], pixels);
        }
        return pixels;
    }

    private static int subSize(int size, int bits) {
        return (size + (1 << bits) - 1) >> bits;
    }

    /* ========== prefix codes ========== */

    /** A canonical prefix code, read bit by bit. */
    private static final class PrefixCode {
        int single = -1;
        int[] counts = new int[16];
        int[] symbols;

        PrefixCode(int[] lengths) throws IOException {
            int used = 0;
            int last = 0;
            for (int symbol = 0; symbol < lengths.length; symbol++) {
                if (lengths[symbol] > 0) {
                    counts[lengths[symbol]]++;
                    used++;
                    last = symbol;
                }
            }
            if (used == 0) {
                throw new IOException("Empty prefix code.");
            }
            if (used == 1) {
                single = last;
                return;
            }
            int[] offsets = new int[16];
            for (int length = 1; length < 16; length++) {
                offsets[length] = offsets[length - 1] + counts[length - 1];
            }
            counts[0] = 0;
            symbols = new int[used];
            for (int symbol = 0; symbol < lengths.length; symbol++) {
                if (lengths[symbol] > 0) {
                    symbols[offsets[lengths[symbol]]++] = symbol;
                }
            }
        }

        int read(Vp8lDecoder decoder) throws IOException {
            if (single >= 0) {
                return single;
            }
            int code = 0;
            int first = 0;
            int index = 0;
            for (int length = 1; length < 16; length++) {
                code |= decoder.readBits(1);
                int count = counts[length];
                if (code - first < count) {
                    return symbols[index + code - first];
                }
                index += count;
                first = (first + count) << 1;
                code <<= 1;
            }
            throw new IOException("Bad prefix code.");
        }
    }

    private PrefixCode readPrefixCode(int alphabetSize) throws IOException {
        int[] lengths = new int[alphabetSize];
        if (readBits(1) == 1) {
            int symbols = readBits(1) + 1;
            int first = readBits(readBits(1) == 1 ? 8 : 1);
            lengths[first] = 1;
            if (symbols == 2) {
                lengths[readBits(8)] = 1;
            }
            return new PrefixCode(lengths);
        }
        int[] codeLengthLengths = new int[19];
        int count = readBits(4) + 4;
        for (int i = 0; i < count; i++) {
            codeLengthLengths[CODE_LENGTH_ORDER[i]] = readBits(3);
        }
        PrefixCode codeLengthCode = new PrefixCode(codeLengthLengths);
        int maxSymbol = alphabetSize;
        if (readBits(1) == 1) {
            int lengthBits = 2 + 2 * readBits(3);
            maxSymbol = 2 + readBits(lengthBits);
        }
        int previous = 8;
        int symbol = 0;
        while (symbol < alphabetSize) {
            if (maxSymbol-- == 0) {
                break;
            }
            int length = codeLengthCode.read(this);
            if (length < 16) {
                lengths[symbol++] = length;
                if (length != 0) {
                    previous = length;
                }
            } else {
                int repeat;
                int value;
                if (length == 16) {
                    repeat = 3 + readBits(2);
                    value = previous;
                } else if (length == 17) {
                    repeat = 3 + readBits(3);
                    value = 0;
                } else {
                    repeat = 11 + readBits(7);
                    value = 0;
                }
                if (symbol + repeat > alphabetSize) {
                    throw new IOException("Bad code lengths.");
                }
                for (int i = 0; i < repeat; i++) {
                    lengths[symbol++] = value;
                }
            }
        }
        return new PrefixCode(lengths);
    }

    /* ========== entropy-coded images ========== */

    private int readLz77Value(int prefix) throws IOException {
        if (prefix < 4) {
            return prefix + 1;
        }
        int extraBits = (prefix - 2) >> 1;
        int offset = (2 + (prefix & 1)) << extraBits;
        return offset + readBits(extraBits) + 1;
    }

    private int[] decodeStream(int xsize, int ysize, boolean level0) throws IOException {
        int cacheBits = 0;
        if (readBits(1) == 1) {
            cacheBits = readBits(4);
            if (cacheBits < 1 || cacheBits > 11) {
                throw new IOException("Bad colour cache size.");
            }
        }
        int[] cache = cacheBits > 0 ? new int[1 << cacheBits] : null;
        int metaBits = 0;
        int[] metaImage = null;
        int groups = 1;
        if (level0 && readBits(1) == 1) {
            metaBits = readBits(3) + 2;
            metaImage = decodeStream(subSize(xsize, metaBits), subSize(ysize, metaBits), false);
            for (int i = 0; i < metaImage.length; i++) {
                metaImage[i] = (metaImage[i] >> 8) & 0xffff;
                groups = Math.max(groups, metaImage[i] + 1);
            }
        }
        PrefixCode[][] codes = new PrefixCode[groups][];
        for (int group = 0; group < groups; group++) {
            codes[group] = new PrefixCode[]{
                    readPrefixCode(256 + 24 + (cache != null ? cache.length : 0)),
                    readPrefixCode(256), readPrefixCode(256), readPrefixCode(256), readPrefixCode(40)};
        }
        int[] pixels = new int[xsize * ysize];
        int metaWidth = metaImage != null ? subSize(xsize, metaBits) : 0;
        int position = 0;
        int cached = 0;
        while (position < pixels.length) {
            int x = position % xsize;
            int y = position / xsize;
            PrefixCode[] group = codes[metaImage != null ? metaImage[(y >> metaBits) * metaWidth + (x >> metaBits)] : 0];
            int green = group[0].read(this);
            if (green < 256) {
                int red = group[1].read(this);
                int blue = group[2].read(this);
                int alpha = group[3].read(this);
                pixels[position++] = (alpha << 24) | (red << 16) | (green << 8) | blue;
            } else if (green < 256 + 24) {
                int length = readLz77Value(green - 256);
                int distanceCode = readLz77Value(group[4].read(this));
                int distance;
                if (distanceCode > 120) {
                    distance = distanceCode - 120;
                } else {
                    distance = DISTANCE_MAP[(distanceCode - 1) * 2] + DISTANCE_MAP[(distanceCode - 1) * 2 + 1] * xsize;
                    if (distance < 1) {
                        distance = 1;
                    }
                }
                if (distance > position || position + length > pixels.length) {
                    throw new IOException("Bad backward reference.");
                }
                for (int i = 0; i < length; i++, position++) {
                    pixels[position] = pixels[position - distance];
                }
            } else {
                if (cache == null) {
                    throw new IOException("Colour cache symbol without a cache.");
                }
                while (cached < position) {
                    cache[(0x1e35a7bd * pixels[cached]) >>> (32 - cacheBits)] = pixels[cached];
                    cached++;
                }
                pixels[position++] = cache[green - 280];
            }
            if (cache != null) {
                while (cached < position) {
                    cache[(0x1e35a7bd * pixels[cached]) >>> (32 - cacheBits)] = pixels[cached];
                    cached++;
                }
            }
        }
        return pixels;
    }

    /* ========== transforms ========== */

    private static int addPixels(int a, int b) {
        return (((a >>> 24) + (b >>> 24)) & 0xff) << 24
                | ((((a >> 16) & 0xff) + ((b >> 16) & 0xff)) & 0xff) << 16
                | ((((a >> 8) & 0xff) + ((b >> 8) & 0xff)) & 0xff) << 8
                | (((a & 0xff) + (b & 0xff)) & 0xff);
    }

    private static int average(int a, int b) {
        return (((a >>> 24) + (b >>> 24)) >> 1) << 24
                | ((((a >> 16) & 0xff) + ((b >> 16) & 0xff)) >> 1) << 16
                | ((((a >> 8) & 0xff) + ((b >> 8) & 0xff)) >> 1) << 8
                | (((a & 0xff) + (b & 0xff)) >> 1);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    private static int channel(int pixel, int shift) {
        return (pixel >>> shift) & 0xff;
    }

    private static int select(int left, int top, int topLeft) {
        int toLeft = 0;
        int toTop = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int estimate = channel(left, shift) + channel(top, shift) - channel(topLeft, shift);
            toLeft += Math.abs(estimate - channel(left, shift));
            toTop += Math.abs(estimate - channel(top, shift));
        }
        return toLeft < toTop ? left : top;
    }

    private static int clampAddSubtractFull(int a, int b, int c) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            result |= clamp(channel(a, shift) + channel(b, shift) - channel(c, shift)) << shift;
        }
        return result;
    }

    private static int clampAddSubtractHalf(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int value = channel(a, shift);
            result |= clamp(value + (value - channel(b, shift)) / 2) << shift;
        }
        return result;
    }

    private static int predict(int mode, int[] pixels, int position, int width) {
        int left = pixels[position - 1];
        int top = pixels[position - width];
        int topLeft = pixels[position - width - 1];
        int topRight = pixels[position - width + 1];
        switch (mode) {
            case 0:
                return 0xff000000;
            case 1:
                return left;
            case 2:
                return top;
            case 3:
                return topRight;
            case 4:
                return topLeft;
            case 5:
                return average(average(left, topRight), top);
            case 6:
                return average(left, topLeft);
            case 7:
                return average(left, top);
            case 8:
                return average(topLeft, top);
            case 9:
                return average(top, topRight);
            case 10:
                return average(average(left, topLeft), average(top, topRight));
            case 11:
                return select(left, top, topLeft);
            case 12:
                return clampAddSubtractFull(left, top, topLeft);
            default:
                return clampAddSubtractHalf(average(left, top), topLeft);
        }
    }

    private static int colorDelta(int transform, int color) {
        return ((byte) transform * (byte) color) >> 5;
    }

    private int[] invert(Transform transform, int[] pixels) {
        int w = transform.width;
        switch (transform.type) {
            case 0: {
                int tiles = subSize(w, transform.bits);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < w; x++) {
                        int position = y * w + x;
                        int prediction;
                        if (y == 0) {
                            prediction = x == 0 ? 0xff000000 : pixels[position - 1];
                        } else if (x == 0) {
                            prediction = pixels[position - w];
                        } else {
                            int mode = (transform.data[(y >> transform.bits) * tiles + (x >> transform.bits)] >> 8) & 0xf;
                            prediction = predict(mode, pixels, position, w);
                        }
                        pixels[position] = addPixels(pixels[position], prediction);
                    }
                }
                return pixels;
            }
            case 1: {
                int tiles = subSize(w, transform.bits);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < w; x++) {
                        int position = y * w + x;
                        int element = transform.data[(y >> transform.bits) * tiles + (x >> transform.bits)];
                        int pixel = pixels[position];
                        int green = (pixel >> 8) & 0xff;
                        int red = ((pixel >> 16) + colorDelta(element, green)) & 0xff;
                        int blue = (pixel + colorDelta(element >> 8, green) + colorDelta(element >> 16, red)) & 0xff;
                        pixels[position] = (pixel & 0xff00ff00) | (red << 16) | blue;
                    }
                }
                return pixels;
            }
            case 2: {
                for (int i = 0; i < pixels.length; i++) {
                    int pixel = pixels[i];
                    int green = (pixel >> 8) & 0xff;
                    pixels[i] = (pixel & 0xff00ff00) | ((((pixel >> 16) + green) & 0xff) << 16) | ((pixel + green) & 0xff);
                }
                return pixels;
            }
            default: {
                int[] palette = transform.data;
                int packedWidth = subSize(w, transform.bits);
                int perByte = 1 << transform.bits;
                int bitsPerIndex = 8 >> transform.bits;
                int[] out = new int[w * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < w; x++) {
                        int packed = (pixels[y * packedWidth + x / perByte] >> 8) & 0xff;
                        int index = (packed >> ((x % perByte) * bitsPerIndex)) & ((1 << bitsPerIndex) - 1);
                        out[y * w + x] = index < palette.length ? palette[index] : 0;
                    }
                }
                return out;
            }
        }
    }
}
