/*
 * One palette color swatch with a rounded, outlined background. The constructor fixes the corner
 * radius and attaches the click listener. updateStyle repaints the background from fillColor, so
 * fillColor must be set before it is called for the new color to show.
 */
package app.palette;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import app.callbacks.ClickDispatcher4;

import compat.ColorUtils;
import display.DisplayUtils;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;

public final class PaletteSwatch {

  public final Context context;
  public final RelativeLayout container;
  public final View swatchView;
  public final float cornerRadius;
  public int fillColor;
  public boolean selected;
  public PaletteViewAdapter adapter;
  /** The older palette tap's names: the swatch view, and whether it is shown enlarged. */
  public final View view;
  public boolean enlarged;

  public PaletteSwatch(Context context, RelativeLayout container, View swatchView) {
    this.context = context;
    this.container = container;
    this.swatchView = swatchView;
    // Both names point to the same View object, so code using either one affects the same swatch.
    this.view = swatchView;
    cornerRadius = DisplayUtils.dpToPx(5.0F);
    swatchView.setOnClickListener(new ClickDispatcher4(this, 8));
  }

  /** The drawing screen's name for updateStyle. */
  public final void update() {
    updateStyle();
  }

  public final void updateStyle() {
    // The cast needs the view's background to be a GradientDrawable. The stroke is 1 px wide.
    GradientDrawable drawable = (GradientDrawable) swatchView.getBackground();
    drawable.setStroke(1, ColorUtils.getColor(context, R.color.light_palette_color_stroke_color));
    drawable.setColor(fillColor);
    drawable.setCornerRadius(cornerRadius);
  }
}
