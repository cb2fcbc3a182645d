package imaging;

import android.graphics.Bitmap;

/**
 * Pixel access for the filters.
 */
public final class BitmapPixels {

    private BitmapPixels() {
    }

    /**
     * The bitmap's ARGB pixels row by row: [y][x]. The filters treat both indices alike and write
     * the rows back in the same order.
     */
    public static int[][] toPixels(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int[][] pixels = new int[bitmap.getHeight()][width];
        for (int y = 0; y < pixels.length; y++) {
            bitmap.getPixels(pixels[y], 0, width, 0, y, width, 1);
        }
        return pixels;
    }
}
