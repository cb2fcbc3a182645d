package app.ui;

import android.os.Build;
import android.view.View;

import m0.a0;

public final class ViewElevationHelper {
  public static void setViewElevation(View view, float elevation) {
    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
      a0.i_2.w(view, elevation);
    } else if (elevation > 0) {
      view.bringToFront();
    }
  }
}
