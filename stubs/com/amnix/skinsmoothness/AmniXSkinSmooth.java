/*
 * Stand-in for the skin smoothing library AmniXSkinSmooth (com.amnix.skinsmoothness), a native
 * library that no registry serves. Written from the app's calls only (SkinSmoothFilter): d(bitmap)
 * takes the picture, b() finds its skin pixels, c(radius) blurs the skin with a box blur of that
 * radius, a() gives the result as a new bitmap and e() lets the pixels go. Pixels that are not skin
 * keep their colour.
 */
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {

    /** The shared instance. */
    public static AmniXSkinSmooth b;

    private int width;
    private int height;
    private int[] pixels;
    private boolean[] skin;

    /** Takes the pixels of the bitmap to smooth. */
    public void d(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Marks the skin pixels: the usual YCbCr skin range (Cb 77..127, Cr 133..173). */
    public void b() {
        skin = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int r = pixels[i] >> 16 & 0xff;
            int g = pixels[i] >> 8 & 0xff;
            int bl = pixels[i] & 0xff;
            double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * bl;
            double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * bl;
            skin[i] = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
        }
    }

    /** Replaces each skin pixel by the mean of the square of the given radius around it. */
    public void c(float radius) {
        int r = Math.max(1, Math.round(radius));
        // summed-area table per channel, one row and column larger than the picture
        long[][] sums = new long[3][(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int at = (y + 1) * (width + 1) + x + 1;
                for (int ch = 0; ch < 3; ch++) {
                    sums[ch][at] = (p >> (16 - 8 * ch) & 0xff) + sums[ch][at - 1]
                            + sums[ch][at - width - 1] - sums[ch][at - width - 2];
                }
            }
        }
        int[] result = pixels.clone();
        for (int y = 0; y < height; y++) {
            int y0 = Math.max(0, y - r);
            int y1 = Math.min(height, y + r + 1);
            for (int x = 0; x < width; x++) {
                if (!skin[y * width + x]) {
                    continue;
                }
                int x0 = Math.max(0, x - r);
                int x1 = Math.min(width, x + r + 1);
                int count = (x1 - x0) * (y1 - y0);
                int color = pixels[y * width + x] & 0xff000000;
                for (int ch = 0; ch < 3; ch++) {
                    long[] s = sums[ch];
                    long sum = s[y1 * (width + 1) + x1] - s[y0 * (width + 1) + x1]
                            - s[y1 * (width + 1) + x0] + s[y0 * (width + 1) + x0];
                    color |= (int) (sum / count) << (16 - 8 * ch);
                }
                result[y * width + x] = color;
            }
        }
        pixels = result;
    }

    /** The smoothed picture. */
    public Bitmap a() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Lets the pixels go. */
    public void e() {
        pixels = null;
        skin = null;
    }
}
