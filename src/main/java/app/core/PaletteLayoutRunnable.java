package app.core;

import app.palette.PaletteController;

/**
 * Kind 8, posted once the palette panel is laid out: the palette list scrolls to the selected
 * colour.
 */
public final class PaletteLayoutRunnable implements Runnable {
    public final PaletteController controller;
    public final int kind;

    public PaletteLayoutRunnable(PaletteController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (controller.adapter != null) {
            controller.scrollToPosition(controller.adapter.selectedPosition);
        }
    }
}
