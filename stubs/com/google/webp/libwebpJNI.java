/*
 * Turns a packed RGB buffer into a lossless WebP file in plain Java, where the real binding hands
 * the work to native libwebp. wrap_WebPEncodeLosslessRGB widens each pixel to opaque ARGB and
 * passes it to encodeVp8l, which writes the VP8L header, the subtract-green transform, five prefix
 * codes and then every pixel as four literal codes. writePrefixCode chooses between the simple and
 * the normal code form, taking length-capped Huffman lengths from limitedLengths and bit patterns
 * from canonicalCodes. The wrapper then puts the bitstream in a RIFF/WEBP container padded to an
 * even length.
 */
package com.google.webp;

import java.io.ByteArrayOutputStream;
import java.util.PriorityQueue;

/**
 * Stand-in (stubs/) for libwebp's JNI binding, which is not served: the one call the app makes,
 * encoding RGB pixels as a lossless WebP file. The pixels are written as a VP8L bitstream (the
 * subtract-green transform and five prefix codes built from the image's own symbol counts) in a
 * RIFF/WEBP container.
 */
public final class libwebpJNI {

    private static final int[] CODE_LENGTH_ORDER = {17, 18, 0, 1, 2, 3, 4, 5, 16, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    private libwebpJNI() {
    }

    /**
     * Encodes width x height pixels of 3 bytes each (red, green, blue), rows stride bytes apart.
     * The size of the result is also put in outputSize[0].
     */
    public static byte[] wrap_WebPEncodeLosslessRGB(byte[] rgb, int unusedWidth, int unusedHeight, int[] outputSize,
                                                   int width, int height, int stride) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * 3;
                argb[y * width + x] = 0xff000000 | (rgb[i] & 0xff) << 16 | (rgb[i + 1] & 0xff) << 8 | (rgb[i + 2] & 0xff);
            }
        }
        byte[] vp8l = encodeVp8l(argb, width, height);
        int padded = vp8l.length + (vp8l.length & 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(padded + 20);
        writeTag(out, "RIFF");
        writeInt(out, 4 + 8 + padded);
        writeTag(out, "WEBP");
        writeTag(out, "VP8L");
        writeInt(out, vp8l.length);
        out.write(vp8l, 0, vp8l.length);
        if ((vp8l.length & 1) == 1) {
            out.write(0);
        }
        byte[] result = out.toByteArray();
        if (outputSize != null && outputSize.length > 0) {
            outputSize[0] = result.length;
        }
        return result;
    }

    private static void writeTag(ByteArrayOutputStream out, String tag) {
        for (int i = 0; i < 4; i++) {
            out.write(tag.charAt(i));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /** Writes bits least significant first, as VP8L reads them. */
    private static final class BitWriter {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current;
        int used;

        void write(int value, int count) {
            for (int i = 0; i < count; i++) {
                current |= ((value >> i) & 1) << used;
                if (++used == 8) {
                    out.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }

        /** A prefix code's bits go first bit first. */
        void writeCode(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                write((code >> i) & 1, 1);
            }
        }

        byte[] finish() {
            if (used > 0) {
                out.write(current);
            }
            return out.toByteArray();
        }
    }

    static byte[] encodeVp8l(int[] argb, int width, int height) {
        BitWriter bits = new BitWriter();
        bits.write(0x2f, 8);
        // Unlike libwebp, which rejects pictures larger than the format allows, this stub has no
        // size check: a width or height above 16384 does not fit the 14 bits and wraps.
        bits.write(width - 1, 14);
        bits.write(height - 1, 14);
        bits.write(0, 1);
        bits.write(0, 3);
        // one transform: subtract green
        bits.write(1, 1);
        bits.write(2, 2);
        bits.write(0, 1);
        int[] pixels = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int pixel = argb[i];
            int green = (pixel >> 8) & 0xff;
            pixels[i] = (pixel & 0xff00ff00) | ((((pixel >> 16) - green) & 0xff) << 16) | ((pixel - green) & 0xff);
        }
        // no colour cache, no meta prefix codes
        bits.write(0, 1);
        bits.write(0, 1);
        int[][] counts = {new int[256 + 24], new int[256], new int[256], new int[256], new int[40]};
        for (int pixel : pixels) {
            counts[0][(pixel >> 8) & 0xff]++;
            counts[1][(pixel >> 16) & 0xff]++;
            counts[2][pixel & 0xff]++;
            counts[3][pixel >>> 24]++;
        }
        int[][] lengths = new int[5][];
        int[][] codes = new int[5][];
        for (int i = 0; i < 5; i++) {
            lengths[i] = writePrefixCode(bits, counts[i]);
            codes[i] = canonicalCodes(lengths[i]);
        }
        // Pixels are written as literals only, with no backward references, colour cache or
        // predictor transform, so the files are usually larger than the ones libwebp makes.
        for (int pixel : pixels) {
            int green = (pixel >> 8) & 0xff;
            int red = (pixel >> 16) & 0xff;
            int blue = pixel & 0xff;
            int alpha = pixel >>> 24;
            bits.writeCode(codes[0][green], lengths[0][green]);
            bits.writeCode(codes[1][red], lengths[1][red]);
            bits.writeCode(codes[2][blue], lengths[2][blue]);
            bits.writeCode(codes[3][alpha], lengths[3][alpha]);
        }
        return bits.finish();
    }

    /**
     * Writes the prefix code for the symbol counts and returns its code lengths. One or two
     * used symbols below 256 take the simple form, which costs no bits per symbol for one.
     */
    private static int[] writePrefixCode(BitWriter bits, int[] counts) {
        int used = 0;
        int first = -1;
        int second = -1;
        for (int symbol = 0; symbol < counts.length; symbol++) {
            if (counts[symbol] > 0) {
                used++;
                if (first < 0) {
                    first = symbol;
                } else if (second < 0) {
                    second = symbol;
                }
            }
        }
        int[] lengths = new int[counts.length];
        if (used <= 2 && (used == 0 || (first < 256 && (second < 0 || second < 256)))) {
            int symbol = Math.max(first, 0);
            bits.write(1, 1);
            bits.write(used == 2 ? 1 : 0, 1);
            bits.write(1, 1);
            bits.write(symbol, 8);
            if (used == 2) {
                bits.write(second, 8);
                lengths[symbol] = 1;
                lengths[second] = 1;
            }
            return lengths;
        }
        lengths = limitedLengths(counts, 15);
        int[] lengthCounts = new int[19];
        for (int length : lengths) {
            lengthCounts[length]++;
        }
        int[] lengthLengths = limitedLengths(lengthCounts, 7);
        int[] lengthCodes = canonicalCodes(lengthLengths);
        int count = 19;
        while (count > 4 && lengthLengths[CODE_LENGTH_ORDER[count - 1]] == 0) {
            count--;
        }
        bits.write(0, 1);
        bits.write(count - 4, 4);
        for (int i = 0; i < count; i++) {
            bits.write(lengthLengths[CODE_LENGTH_ORDER[i]], 3);
        }
        bits.write(0, 1);
        for (int length : lengths) {
            bits.writeCode(lengthCodes[length], lengthLengths[length]);
        }
        return lengths;
    }

    private static final class Node {
        final long weight;
        final int symbol;
        final Node left;
        final Node right;

        Node(long weight, int symbol, Node left, Node right) {
            this.weight = weight;
            this.symbol = symbol;
            this.left = left;
            this.right = right;
        }
    }

    /**
     * Huffman code lengths of at most maxLength bits; at least two symbols get a length, so the
     * code is complete. Counts are flattened until the lengths fit.
     */
    private static int[] limitedLengths(int[] counts, int maxLength) {
        long[] weights = new long[counts.length];
        int used = 0;
        for (int i = 0; i < counts.length; i++) {
            weights[i] = counts[i];
            if (counts[i] > 0) {
                used++;
            }
        }
        for (int i = 0; used < 2 && i < weights.length; i++) {
            if (weights[i] == 0) {
                weights[i] = 1;
                used++;
            }
        }
        while (true) {
            int[] lengths = new int[counts.length];
            PriorityQueue<Node> queue = new PriorityQueue<>((a, b) -> a.weight != b.weight
                    ? Long.compare(a.weight, b.weight) : Integer.compare(a.symbol, b.symbol));
            for (int i = 0; i < weights.length; i++) {
                if (weights[i] > 0) {
                    queue.add(new Node(weights[i], i, null, null));
                }
            }
            int next = weights.length;
            while (queue.size() > 1) {
                Node a = queue.poll();
                Node b = queue.poll();
                queue.add(new Node(a.weight + b.weight, next++, a, b));
            }
            int max = assignLengths(queue.poll(), 0, lengths);
            if (max <= maxLength) {
                return lengths;
            }
            for (int i = 0; i < weights.length; i++) {
                if (weights[i] > 0) {
                    weights[i] = (weights[i] + 1) / 2;
                }
            }
        }
    }

    private static int assignLengths(Node node, int depth, int[] lengths) {
        if (node.left == null) {
            lengths[node.symbol] = depth;
            return depth;
        }
        return Math.max(assignLengths(node.left, depth + 1, lengths), assignLengths(node.right, depth + 1, lengths));
    }

    private static int[] canonicalCodes(int[] lengths) {
        int[] countOfLength = new int[16];
        for (int length : lengths) {
            countOfLength[length]++;
        }
        countOfLength[0] = 0;
        int[] nextCode = new int[16];
        int code = 0;
        for (int length = 1; length < 16; length++) {
            code = (code + countOfLength[length - 1]) << 1;
            nextCode[length] = code;
        }
        int[] codes = new int[lengths.length];
        for (int symbol = 0; symbol < lengths.length; symbol++) {
            if (lengths[symbol] > 0) {
                codes[symbol] = nextCode[lengths[symbol]]++;
            }
        }
        return codes;
    }
}
