package filters;

import android.graphics.Bitmap;

/**
 * A filter applied to a bitmap.
 */

public interface BitmapFilter {

  /**
   * filter the bitmap. can be destructive or create a new instance.
   */
  Bitmap apply(Bitmap bitmap);

}
