/*
 * Passes a tapped palette index to the controller's selector; unlike the long-press handler, it
 * never opens the panel.
 */
package app.listeners;

import app.palette.PaletteController;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;

/**
 * Kind 9: a tap on a palette colour selects it for painting.
 */
public final class PaletteClickHandler implements PaletteViewAdapter.ColorListener {
    public final PaletteController controller;
    public final int kind;

    public PaletteClickHandler(PaletteController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onColorSelected(int index) {
        // When no selector is attached yet, the tap is ignored rather than failing.
        if (controller.selector != null) {
            controller.selector.onSelected(index);
        }
    }
}
