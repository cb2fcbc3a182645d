package app.animation.controls;

import android.view.View;

import app.controller.BoardController;

/**
 * Buttons of the hint screen: besides close picker, back and sound, the next button and the
 * auto-draw menu fade with the palette panel while they are shown.
 */
public final class HintController extends BoardController {

    public final HintPanel hintPanel;
    public final PaletteMenu paletteMenu;

    public HintController(View closePickerButton, View backButton, View soundButton, HintPanel hintPanel,
            PaletteMenu paletteMenu) {
        super(closePickerButton, soundButton, backButton);
        this.hintPanel = hintPanel;
        this.paletteMenu = paletteMenu;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (hintPanel.visible) {
            hintPanel.view.setAlpha(alpha);
        }
        if (paletteMenu.shown) {
            paletteMenu.view.setAlpha(alpha);
        }
    }
}
