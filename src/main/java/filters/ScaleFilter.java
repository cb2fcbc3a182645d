package filters;

import android.graphics.Bitmap;

import app.logging.Logger2;

/**
 * Scales the bitmap to a square of the given size.
 */

public final class ScaleFilter implements BitmapFilter {

  public int size = 0;

  public float smoothness = 0;

  @Override
  public Bitmap apply(final Bitmap bitmap) {

    Logger2.LogSink.e("Apply scale filter");

    final boolean easyAntiAliasing =
        (smoothness != 0.0);

    // Output is always size by size, so the aspect ratio is not kept. Any nonzero smoothness
    // enables filtering.
    return Bitmap.createScaledBitmap(bitmap, size, size, easyAntiAliasing);
  }

}
