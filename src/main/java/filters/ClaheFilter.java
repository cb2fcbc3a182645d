/*
 * Raises local contrast by equalizing gray-level histograms region by region, then scales each
 * pixel's RGB by the ratio of its new gray to its old gray. apply places tile centres along each
 * axis and builds one lookup table per centre with histogram followed by clipAndEqualize. It
 * blends the four tables around each pixel bilinearly. The pixels, width and height fields hold
 * the working image of the latest call, and the result is a new ARGB_8888 bitmap.
 */
package filters;

import android.graphics.Bitmap;

import imaging.BitmapPixels;
import app.logging.Logger2;

/**
 * Contrst Limited Adaptive Histogram Equalization filter.
 * variation on histogram equalization where different regions have
 * their own histogram equalized. good to enchance contrast of different
 * objects.
 */

public final class ClaheFilter implements BitmapFilter {

  /**
   * Working pixel grid from the latest apply call; apply reads its outer index as x and overwrites
   * its values with the filtered colors.
   */
  public int[][] pixels;

  public int width, height;

  /**
   * histogram of the gray values within 63 pixels of (min_x, min_y),
   * limited to [0, max_x) x [0, max_y).
   */
  public static int[] histogram(final int min_x, final int min_y, final int[][] gray_pixels,final int max_x,final int max_y) {
    final int[] hist = new int[256];

    // For min_x=64 the window covers x=1..127, which is 127 columns.
    final int px_min_x = Math.max(0,min_x - 64 +1);
    // exclusive upper bound
    final int px_max_x = Math.min(max_x, min_x + 63 + 1);
    final int px_min_y = Math.max(0,min_y - 64 +1);

    final int px_max_y = Math.min(max_y, min_y + 63 +1);
    for (int y = px_min_y; y < px_max_y; y++) {
      for (int x = px_min_x; x < px_max_x; x++) {
        final int gray_value = gray_pixels[x][y];
        // maps 0-255 to 0-255.
        hist[((int) (((float)gray_value / (float)0xff) * 0xff + 0.5f))]++;
      }
    }

    return hist;
  }

  /**
   * Returns a 256-entry table mapping gray level to a 0..1 value. Bins above clipLimit are cut and
   * their excess is spread over all bins, repeating until a pass clips as much as the pass before.
   * The table is then the normalized cumulative sum of the clipped copy, and hist itself is left
   * unchanged.
   */
  public static float[] clipAndEqualize(final int[] hist, final int clipLimit) {
    final int[] clippedHist = new int[hist.length];
    System.arraycopy(hist, 0, clippedHist, 0, hist.length);
    for (int redistributeSize = 0;;) {
      int clipped = 0;
      for (int j = 0; j < hist.length; j++) {
        if (clippedHist[j] > clipLimit) {
          clipped += clippedHist[j] - clipLimit;
          clippedHist[j] = clipLimit;
        }
      }
      // With 256 bins, 600 clipped counts add 2 to every bin and leave a residual of 88.
      final int redistributeBatch = clipped / hist.length;
      final int residual = clipped % hist.length;
      for (int j = 0; j < hist.length; j++) {
        clippedHist[j] += redistributeBatch;
      }
      if (residual != 0){
        // A residual of 88 gives a step of 255/88 = 2, so bins 1, 3, 5 and onward each gain one.
        final int residualStep = (hist.length - 1) / residual;
        for (int j = residualStep/2; j < hist.length; j += residualStep) {
          clippedHist[j]++;
        }
      }
      // redistributeSize starts at zero, so a histogram with no bin over the limit goes straight
      // to equalization.
      if (clipped == redistributeSize) {
        // now equalize
        int hMin = hist.length - 1;
        // Setting hMin to a nonzero bin also lowers the loop bound and ends the loop, so hMin is
        // the first nonempty bin.
        for (int bin = 0; bin < hMin; bin++) {
          if (clippedHist[bin] != 0) {
            hMin = bin;
          }
        }
        int cdf = 0;
        for (int bin = hMin; bin < hist.length; bin++) {
          cdf += clippedHist[bin];
          clippedHist[bin] = cdf;
        }
        // Example: if only bins 10 and 20 hold 4 each, cdfMin is 4 and cdfMax 8, so lut[10]=0 and
        // lut[20]=1; bins below hMin come out at or below zero and are clamped later in apply.
        final int cdfMin = clippedHist[hMin];
        final int cdfMax = clippedHist[hist.length - 1];
        final float[] lut = new float[hist.length];
        for (int bin = 0; bin < lut.length; bin++) {
          lut[bin] =
              ((float) (clippedHist[bin] - cdfMin)) / (cdfMax - cdfMin);
        }
        return lut;
      }
      redistributeSize = clipped;
    }
  }

  @Override
  public Bitmap apply(final Bitmap bitmap) {

    Logger2.LogSink.e("Apply CLAHE filter");

    pixels = BitmapPixels.toPixels(bitmap);

    // The output bitmap built at the end uses the outer index of pixels as its rows.
    width = pixels.length;
    height = pixels[0].length;
    final int[][] preFilteredGray = new int[width][height];
    final int[][] filteredGray = new int[width][height];

    // first convert to gray scale
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        final int pixel = pixels[x][y];
        // The weights sum to 1, so white maps to 255 and black to 0.
        final int gray =
            (int) ((0.21f * (pixel >> 16 & 0xff)) +
                (0.72f * (pixel >> 8 & 0xff)) +
                (0.07f * (pixel & 0xff)) + 0.5);
        preFilteredGray[x][y] = gray;

      }
    }

    // Evaluates to 380 (96774/255 = 379.5, rounded), about six times the 63 counts per bin that a
    // 127x127 tile gives when spread evenly.
    final int clipLimit =
        (int) (6.0f * 127 * 127 / 255f + 0.5f);

    // tile centres are 127 pixels apart and each tile histogram covers
    // the pixels within 63 of its centre.

    final int cell_x_size = width / 127;
    final int cell_y_size = height / 127;

    final int cell_x_rest = width - cell_x_size * 127;
    int[] x_grid_layout;
    // With no remainder, centres sit at 64 and then every 127 pixels. A remainder of one adds a
    // centre at width-64. A larger remainder shifts the inner centres by half of it and adds
    // centres at 64 and width-64, so width 300 gives centres 64, 87, 214 and 236.
    switch (cell_x_rest) {
      case 0:
        x_grid_layout = new int[cell_x_size];
        for (int x = 0; x < cell_x_size; x++) {
          x_grid_layout[x] = x * 127 + (64 - 1) + 1;
        }
        break;

      case 1:
        x_grid_layout = new int[cell_x_size + 1];
        for (int x = 0; x < cell_x_size; x++) {
          x_grid_layout[x] = x * 127 + (64 - 1) + 1;
        }
        x_grid_layout[cell_x_size] = width - 63 - 1;
        break;

      default:
        x_grid_layout = new int[cell_x_size + 2];
        x_grid_layout[0] = 64;
        for (int x = 0; x < cell_x_size; x++) {
          x_grid_layout[x + 1] = x * 127 + (64 - 1) + 1 + cell_x_rest / 2;
        }
        x_grid_layout[cell_x_size + 1] = width - 63 - 1;
        break;
    }

    final int cell_y_rest = height - cell_y_size * 127;
    int[] y_grid_layout;
    switch (cell_y_rest) {
      case 0:
        y_grid_layout = new int[cell_y_size];
        for (int y = 0; y < cell_y_size; y++) {
          y_grid_layout[y] = y * 127 + (64 - 1) + 1;
        }
        break;

      case 1:
        y_grid_layout = new int[cell_y_size + 1];
        for (int y = 0; y < cell_y_size; y++) {
          y_grid_layout[y] = y * 127 + (64 - 1) + 1;
        }
        y_grid_layout[cell_y_size] = height - 63 - 1;
        break;

      default:
        y_grid_layout = new int[cell_y_size + 2];
        y_grid_layout[0] = 64;
        for (int y = 0; y < cell_y_size; y++) {
          y_grid_layout[y + 1] = y * 127 + (64 - 1) + 1 + cell_y_rest / 2;
        }
        y_grid_layout[cell_y_size + 1] = height - 63 - 1;
        break;
    }

    // There is one more band than there are centres. The first band runs from 0 to the first
    // centre and the last from the last centre to height. In both, prev equals current, so no
    // blending along y takes place.
    for(int grid_y_index = 0; grid_y_index <= y_grid_layout.length; grid_y_index++){
      final int grid_y_index_prev = Math.max(0,grid_y_index - 1);
      final int grid_y_index_current = Math.min(y_grid_layout.length - 1,grid_y_index);
      final int current_grid_y = y_grid_layout[grid_y_index_current];
      final int prev_grid_y = y_grid_layout[grid_y_index_prev];
      final int y_grid_len = current_grid_y - prev_grid_y;

      // LUTs of the surrounding tiles: top = previous grid row, bottom = current
      // grid row, left = previous grid column, right = current grid column.
      float[] top_left_grid_lut;
      float[] bottom_right_grid_lut;
      {
        final int[] top_grid_histogram =
            histogram(x_grid_layout[0],prev_grid_y,preFilteredGray,width,height);
        top_left_grid_lut = clipAndEqualize(top_grid_histogram, clipLimit);
        if(grid_y_index_prev == grid_y_index_current){
          bottom_right_grid_lut = top_left_grid_lut;
        }else{
          final int[] bottom_grid_histogram =
              histogram(x_grid_layout[0],y_grid_layout[grid_y_index_current],preFilteredGray,width,height);
          bottom_right_grid_lut = clipAndEqualize(bottom_grid_histogram, clipLimit);
        }
      }
      final int min_y =
          (grid_y_index == 0) ? 0 : y_grid_layout[grid_y_index_prev];
      final int max_y =
          (grid_y_index < y_grid_layout.length) ? y_grid_layout[grid_y_index_current] : height;
      // At each step the right-hand LUTs are computed fresh, and the previous step's right-hand
      // LUTs serve as the left-hand ones.
      for(int grid_x_index = 0; grid_x_index <= x_grid_layout.length; grid_x_index++){
        final int grid_x_index_prev = Math.max(0,grid_x_index - 1);
        final int grid_x_index_current = Math.min(x_grid_layout.length - 1,grid_x_index);


        final int current_grid_x = x_grid_layout[grid_x_index_current];
        final int prev_grid_x = x_grid_layout[grid_x_index_prev];
        final int x_grid_len = current_grid_x - prev_grid_x;

        final float[] bottom_left_grid_lut = bottom_right_grid_lut;
        final float[] top_right_grid_lut;
        // In the first and last x band there is only one tile column, so the right-hand LUTs equal
        // the left-hand ones.
        if(grid_x_index_prev == grid_x_index_current){
          top_right_grid_lut = top_left_grid_lut;
        }else {
          final int[] right_grid_histogram =
              histogram(current_grid_x, y_grid_layout[grid_y_index_prev], preFilteredGray,width,height);
          top_right_grid_lut = clipAndEqualize(right_grid_histogram, clipLimit);
          if(grid_y_index_prev == grid_y_index_current){
            bottom_right_grid_lut = top_right_grid_lut;
          }else{
            final int[] next_right_grid_histogram =
                histogram(x_grid_layout[grid_x_index_current], y_grid_layout[grid_y_index_current], preFilteredGray,width,height);
            bottom_right_grid_lut = clipAndEqualize(next_right_grid_histogram, clipLimit);
          }
        }
        final int min_x =
            (grid_x_index == 0) ? 0 : x_grid_layout[grid_x_index_prev];
        final int max_x =
            (grid_x_index < x_grid_layout.length) ? x_grid_layout[grid_x_index_current] : width;
        for(int yi=min_y; yi< max_y; yi++){
          // Top-row weight: 1 at the previous centre and 0 at the current one. It is only used
          // between two distinct centres, because edge bands have zero length.
          final float y_ratio = (float)(y_grid_layout[grid_y_index_current] - yi)/(float)y_grid_len;
          for(int xi=min_x; xi <  max_x;xi++){
            if(xi < 0 || yi < 0 || filteredGray.length <= xi || filteredGray[0].length <= yi){
              continue;
            }
            // For centres 64 and 191 with xi=100 this is 91/127, about 0.72, so the left LUT gives
            // 72% of the result and the right 28%.
            final float x_ratio = (float)(x_grid_layout[grid_x_index_current] - xi)/(float)x_grid_len;
            final int gray = preFilteredGray[xi][yi];
            // 0 - 255     0 - 255
            final int lutIndex = (int)((float)gray / (float)0xFF * 0xFF + 0.5f);

            // bilinear interpolation of the four surrounding tile LUTs,
            // first along x and then along y.
            float pixelNewGray = top_left_grid_lut[lutIndex];
            float pixelNewGrayBottom = bottom_left_grid_lut[lutIndex];

            if(grid_x_index_prev != grid_x_index_current) {
              final float x_ratio_inverse = 1.0f - x_ratio;
              pixelNewGray =
                  top_right_grid_lut[lutIndex] * x_ratio_inverse +
                  pixelNewGray * x_ratio;
              pixelNewGrayBottom =
                  x_ratio_inverse * bottom_right_grid_lut[lutIndex] +
                  x_ratio * pixelNewGrayBottom;

            }
            if(grid_y_index_prev != grid_y_index_current) {
              pixelNewGray =
                  (1.0f - y_ratio) * pixelNewGrayBottom +
                  pixelNewGray * y_ratio;
            }
            // Scales the 0..1 value back to 0..255 and clamps it, which also catches negative LUT
            // values.
            filteredGray[xi][yi] =
                Math.max(0, Math.min(0xFF,(int)(pixelNewGray*0xFF + 0.5f)));
          }
        }
        // The right-hand LUTs become the next step's left-hand ones, with the bottom one carried
        // over in bottom_right_grid_lut.
        top_left_grid_lut = top_right_grid_lut;
      }
    }

    // mutate image with new value
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        final int pixel = pixels[x][y];
        final float k;
        // A gray of 0 gives k=0 and keeps the pixel black. Otherwise, gray 100 raised to 150 gives
        // k=1.5, so a channel of 120 becomes 180 and one of 200 is clamped to 255.
        if (preFilteredGray[x][y] == 0) {
          k = 0.0f;
        } else {
          k = (float) filteredGray[x][y] / preFilteredGray[x][y];
        }

        final int r = Math.max(
            0,
            Math.min(0xff,
                (int)(((float) (pixel >> 16 & 0xff)) * k + 0.5))
        );
        final int g = Math.max(
            0,
            Math.min(0xff,
                (int) (((float) (pixel >> 8 & 0xff)) * k + 0.5))
        );
        final int b = Math.max(
            0,
            Math.min(0xff,
                (int) (k * ((float) (pixel & 0xff)) + 0.5))
        );

        // Alpha is always set to opaque.
        pixels[x][y] =
            0xFF << 24 |
                r << 16 |
                g << 8 |
                b;

      }
    }

    // Copies the pixels row by row.
    final int[] linearArray = new int[pixels.length * pixels[0].length];
    int linear_p = 0;
    for (final int[] p : pixels) {
      for (int i = 0; i < pixels[0].length; i++) {
        linearArray[linear_p++] = p[i];
      }
    }
    // Each inner array becomes one output row, so the bitmap is pixels[0].length wide and
    // pixels.length high.
    return Bitmap
        .createBitmap(linearArray,pixels[0].length,pixels.length,Bitmap.Config.ARGB_8888);
  }

}
