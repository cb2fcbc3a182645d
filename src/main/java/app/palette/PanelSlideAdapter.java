/*
 * Slide listener for the palette panel that stores its controller but overrides none of the
 * callbacks.
 */
package app.palette;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class PanelSlideAdapter extends SlidingUpPanelLayout.SimplePanelSlideListener {

  public final PaletteController host;

  public PanelSlideAdapter(PaletteController host) {
    this.host = host;
  }
}
