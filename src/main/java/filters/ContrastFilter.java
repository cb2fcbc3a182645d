/*
 * Draws the input onto a new bitmap of the same size and config through a color matrix that
 * multiplies red, green and blue by one factor and adds one offset, both derived from hue. The
 * shared paint field gets a new color filter on each call.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;

import app.paint.BoardPaint;
import app.logging.Logger2;

/**
 * contrast filter applied through a color matrix.
 */

public final class ContrastFilter implements BitmapFilter {

  public float hue;

  public final BoardPaint paint = new BoardPaint(0);

  @Override
  public Bitmap apply(final Bitmap original) {

    Logger2.LogSink.e("Apply contrast filter");

    final double sinHue = Math.sin(hue) * 291.828;

    // At hue 0 this offset and the factor below both evaluate to 1.0, so each channel becomes
    // value + 1.
    final float colorMatrixHue = (float)
        (Math.cos(hue) * 3928.44 + sinHue - 3927.44);

    final float multiplyColor = (float) (Math.sin(hue) * -1.08781 - Math.cos(hue) * 18.1471 + 19.1471);

    // scale each color channel and add the same offset, alpha unchanged.
    final float[] hueFilter = new float[]{
        multiplyColor, 0, 0, 0, colorMatrixHue,
          0, multiplyColor, 0, 0, colorMatrixHue,
          0, 0, multiplyColor, 0, colorMatrixHue,
          0, 0, 0, 1, 0};

    final Bitmap modified = Bitmap.createBitmap(
        original.getWidth(),
        original.getHeight(),
        original.getConfig()
    );

    final Canvas canvas = new Canvas(modified);
    paint.setColorFilter(new ColorMatrixColorFilter(hueFilter));
    canvas.drawBitmap(original, 0, 0, paint);

    return modified;
  }
}
