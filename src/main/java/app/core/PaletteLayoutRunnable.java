package app.core;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.palette.PaletteController;

/**
 * Posted by the game screen after it resets the palette; kind 8 lets the panel settle collapsed
 * once the layout pass has run.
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
        controller.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
