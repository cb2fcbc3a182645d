package app.controller;

import android.view.View;

import app.sandbox.boards.BoardEditor;

/**
 * Keeps a board screen's buttons in step with the palette panel: as the panel opens, the close
 * button fades in and the other buttons fade out. The sound button is the container shown while
 * sound presets exist.
 */
public class BoardController {

    public final View closeButton;
    public final View[] buttons;
    public View container;
    public BoardEditor boardService;
    public boolean shown = true;
    public boolean ready;
    public float slideOffset;
    public float zoomFactor = 1.0F;

    public BoardController(View closeButton, View container, View... buttons) {
        this.closeButton = closeButton;
        this.container = container;
        this.buttons = buttons;
    }

    /** Ready once an editor is set. */
    public void refresh() {
        ready = boardService != null;
        onPanelOffset(slideOffset);
    }

    /** Called when the board changed. */
    public void reset() {
        refresh();
    }

    public void onPanelSlide(float offset) {
        onPanelOffset(offset);
    }

    public void onPanelOffset(float offset) {
        slideOffset = offset;
        if (closeButton != null) {
            closeButton.setAlpha(offset);
        }
        setAlpha(1.0F - offset);
    }

    public void setAlpha(float alpha) {
        for (View button : buttons) {
            if (button != null) {
                button.setAlpha(alpha);
            }
        }
        if (container != null && shown) {
            container.setAlpha(alpha);
        }
    }

    public void bind() {
        refresh();
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
