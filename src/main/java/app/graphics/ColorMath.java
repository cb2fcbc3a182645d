package app.graphics;

import android.graphics.Color;

/**
 * Provides utility functions for color math.
 */
public final class ColorMath {

  /**
   * Thread local buffer of double values.
   */
  public static final ThreadLocal<double[]> threadLocalBuffer = new ThreadLocal<>();

  /**
   * Converts the given {@code x}, {@code y} and {@code z} values of the CIE XYZ color space
   * into sRGB values and returns the resulting color as integer.
   *
   * @param x The x value of the color.
   * @param y The y value of the color.
   * @param z The z value of the color.
   * @return The {@link android.graphics.Color} this color represents.
   */
  public static int xyzToRgb(final double x, final double y, final double z) {
    double r;
    double g;
    double b;
    double red;
    double green;
    double blue;
    // Linear components from the XYZ values.
    r = (x * 3.2406 + y * -1.5372 + z * -0.4986) / 100.0;
    g = (x * -0.9689 + y * 1.8758 + z * 0.0415) / 100.0;
    b = (x * 0.0557 + y * -0.2040 + z * 1.0570) / 100.0;
    red = r > 0.0031308 ?
        1.055 * Math.pow(r, 1.0 / 2.4) - 0.055 :
        12.92 * r;
    green = g > 0.0031308 ?
        1.055 * Math.pow(g, 1.0 / 2.4) - 0.055 :
        12.92 * g;
    blue = b > 0.0031308 ?
        1.055 * Math.pow(b, 1.0 / 2.4) - 0.055 :
        12.92 * b;
    int red_ = (int)Math.round(red * 255.0);
    if (red_ < 0.0) {
      red_ = 0;
    } else if (red_ > 255.0) {
      red_ = 255;
    }

    int green_ = (int)Math.round(green * 255.0);
    if (green_ < 0.0) {
      green_ = 0;
    } else if (green_ > 255.0) {
      green_ = 255;
    }

    int blue_ = (int)Math.round(blue * 255.0);
    if (blue_ < 0.0) {
      blue_ = 0;
    } else if (blue_ > 255.0) {
      blue_ = 255;
    }
    return Color.rgb(red_, green_, blue_);
  }

  /**
   * Composites the color {@code backdrop} over the color {@code source} and returns the
   * resulting integer.
   *
   * @param backdrop The color drawn on top.
   * @param source The color drawn beneath.
   * @return The composited color.
   */
  public static int blendColors(final int backdrop, final int source) {
    final int sourceAlpha = Color.alpha(source);
    final int backdropAlpha = Color.alpha(backdrop);
    final int co = 255 - (255 - backdropAlpha) * (255 - sourceAlpha) / 255;
    return Color.argb(co,
        blendChannel(Color.red(backdrop), backdropAlpha, Color.red(source), sourceAlpha, co),
        blendChannel(Color.green(backdrop), backdropAlpha, Color.green(source), sourceAlpha, co),
        blendChannel(Color.blue(backdrop), backdropAlpha, Color.blue(source), sourceAlpha, co));
  }

  public static int blendChannel(final int cb, final int ab,
      final int cs, final int as, final int co) {
    if (co == 0) {
      return 0;
    }
    return ((255 - ab) * (cs * as) + cb * 255 * ab) / (co * 255);
  }

  public static int withAlpha(final int color, final int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    return color & 0x00ffffff | (alpha << 24);
  }
}
