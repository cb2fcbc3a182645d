/*
 * Parses the RIFF container chunk by chunk. VP8X gives the canvas size and ANIM the loop count. A
 * plain VP8L chunk yields one still frame, and each ANMF chunk yields a frame with its offset,
 * duration and blend and dispose flags. Each lossless payload goes through Vp8lDecoder.decode.
 * Chunks of other kinds are skipped, with odd sizes padded by one byte. Frames are kept in file
 * order in a public list that the AnimatedImage getters read.
 */
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for Fresco's native animated WebP decoder, which can't load on a JVM: a WebP
 * file, still or animated, read as Fresco's AnimatedImage. Lossless (VP8L) frames are decoded by
 * Vp8lDecoder; lossy (VP8) ones are refused.
 */
public final class WebPAnimatedImage implements AnimatedImage {

    public final int width;
    public final int height;
    public final int loopCount;
    public final List<Frame> frames = new ArrayList<>();

    private WebPAnimatedImage(int width, int height, int loopCount) {
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
    }

    private static int readInt(byte[] data, int offset, int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (data[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    private static boolean tagIs(byte[] data, int offset, String tag) {
        for (int i = 0; i < 4; i++) {
            if (data[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Reads a WebP file, or throws IOException when it is no WebP or holds lossy frames. */
    public static WebPAnimatedImage decode(byte[] data) throws IOException {
        if (data == null || data.length < 20 || !tagIs(data, 0, "RIFF") || !tagIs(data, 8, "WEBP")) {
            throw new IOException("Not a WebP file.");
        }
        int end = Math.min(data.length, readInt(data, 4, 4) + 8);
        WebPAnimatedImage image = null;
        int canvasWidth = 0;
        int canvasHeight = 0;
        int loops = 0;
        int offset = 12;
        while (offset + 8 <= end) {
            int size = readInt(data, offset + 4, 4);
            int payload = offset + 8;
            if (payload + size > end) {
                throw new IOException("WebP chunk runs past the file.");
            }
            if (tagIs(data, offset, "VP8X")) {
                canvasWidth = readInt(data, payload + 4, 3) + 1;
                canvasHeight = readInt(data, payload + 7, 3) + 1;
            } else if (tagIs(data, offset, "ANIM")) {
                loops = readInt(data, payload + 4, 2);
            } else if (tagIs(data, offset, "VP8L")) {
                int[] frameSize = new int[2];
                int[] pixels = Vp8lDecoder.decode(data, payload, size, frameSize);
                image = new WebPAnimatedImage(frameSize[0], frameSize[1], loops);
                image.frames.add(new Frame(pixels, frameSize[0], frameSize[1], 0, 0, 0, true, false));
            } else if (tagIs(data, offset, "ANMF")) {
                if (image == null) {
                    image = new WebPAnimatedImage(canvasWidth, canvasHeight, loops);
                }
                int x = readInt(data, payload, 3) * 2;
                int y = readInt(data, payload + 3, 3) * 2;
                int duration = readInt(data, payload + 12, 3);
                int flags = data[payload + 15];
                int sub = payload + 16;
                if (!tagIs(data, sub, "VP8L")) {
                    throw new IOException("Only lossless WebP frames are decoded.");
                }
                int[] frameSize = new int[2];
                int[] pixels = Vp8lDecoder.decode(data, sub + 8, readInt(data, sub + 4, 4), frameSize);
                image.frames.add(new Frame(pixels, frameSize[0], frameSize[1], x, y, duration,
                        (flags & 2) == 0, (flags & 1) == 1));
            } else if (tagIs(data, offset, "VP8 ")) {
                throw new IOException("Only lossless WebP is decoded.");
            }
            offset = payload + size + (size & 1);
        }
        if (image == null || image.frames.isEmpty()) {
            throw new IOException("WebP file without frames.");
        }
        return image;
    }

    @Override
    public void dispose() {
        frames.clear();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public int getDuration() {
        int duration = 0;
        for (Frame frame : frames) {
            duration += frame.duration;
        }
        return duration;
    }

    @Override
    public int[] getFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frames.get(i).duration;
        }
        return durations;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public AnimatedImageFrame getFrame(int index) {
        return frames.get(index);
    }

    @Override
    public boolean doesRenderSupportScaling() {
        return true;
    }

    @Override
    public int getSizeInBytes() {
        return width * height * 4;
    }

    @Override
    public AnimatedDrawableFrameInfo getFrameInfo(int index) {
        Frame frame = frames.get(index);
        return new AnimatedDrawableFrameInfo(index, frame.x, frame.y, frame.width, frame.height,
                frame.blend ? AnimatedDrawableFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS
                        : AnimatedDrawableFrameInfo.BlendOperation.NO_BLEND,
                frame.disposeToBackground ? AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                        : AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
    }

    @Override
    public Bitmap.Config getAnimatedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /** One decoded frame of the image. */
    public static final class Frame implements AnimatedImageFrame {
        public final int[] pixels;
        public final int width;
        public final int height;
        public final int x;
        public final int y;
        public final int duration;
        public final boolean blend;
        public final boolean disposeToBackground;

        public Frame(int[] pixels, int width, int height, int x, int y, int duration, boolean blend,
                     boolean disposeToBackground) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.duration = duration;
            this.blend = blend;
            this.disposeToBackground = disposeToBackground;
        }

        /**
         * Empty in this stub, as frames hold only Java arrays; Fresco's native WebP frame frees
         * its native memory here.
         */
        @Override
        public void dispose() {
        }

        /** Puts the frame, scaled to width x height, in place of the bitmap's pixels at its top left. */
        @Override
        public void renderFrame(int targetWidth, int targetHeight, Bitmap bitmap) {
            Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, targetWidth, targetHeight), null);
            frame.recycle();
        }

        @Override
        public int getDurationMs() {
            return duration;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getXOffset() {
            return x;
        }

        @Override
        public int getYOffset() {
            return y;
        }
    }
}
