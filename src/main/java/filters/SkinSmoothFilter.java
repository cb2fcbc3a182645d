package filters;

import android.graphics.Bitmap;

import com.amnix.skinsmoothness.AmniXSkinSmooth;

import app.logging.Logger2;

/**
 * Skin smoothing filter built on the AmniXSkinSmooth library.
 */

public final class SkinSmoothFilter implements BitmapFilter {

  public float strength;

  /**
   * Synchronized on the class because the library instance is shared.
   */
  @Override
  public Bitmap apply(final Bitmap bitmap) {
    synchronized (SkinSmoothFilter.class) {
      Logger2.LogSink.e("Apply skin smoothing filter");
      // Strength 0 gives a divisor of 21 and strength 1 gives 1. A 420 pixel short side with
      // strength 0.5 gives 420 / 11 ≈ 38.2.
      float intensity = 21 - (20 * strength);
      float radius = Math.min(bitmap.getHeight(), bitmap.getWidth()) / intensity;
      AmniXSkinSmooth instance = AmniXSkinSmooth.b;
      if (instance == null) {
        AmniXSkinSmooth.b =  instance = new AmniXSkinSmooth();
      }
      instance.d(bitmap);
      instance.b();
      instance.c(radius);

      Bitmap b =   instance.a();
      instance.e();
      return b;
    }
  }
}
