package app.handlers;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.palette.PaletteController;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;

/**
 * Kind 12: a long press on a palette colour selects it and opens the panel, where the colour
 * picker edits it.
 */
public final class PaletteLongClickHandler implements PaletteViewAdapter.ColorListener {
    public final PaletteController controller;
    public final int kind;

    public PaletteLongClickHandler(PaletteController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onColorSelected(int index) {
        if (controller.selector != null) {
            controller.selector.onSelected(index);
        }
        if (controller.touchAllowed) {
            controller.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }
}
