/*
 * On Lollipop and later, sets the elevation; earlier, a positive elevation only brings the view to
 * front.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewElevationHelper {
  public static void setViewElevation(View view, float elevation) {
    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
      ViewCompat.setElevation(view, elevation);
    } else if (elevation > 0) {
      view.bringToFront();
    }
  }
}
