package app.zalranix;

import app.render.BoardRenderer;

/**
 * The pointer events that the game view passes to the board view.
 */
public interface InteractionHandler {

    void onAttach();

    /**
     * True when the tap at the cell is consumed and nothing is painted.
     */
    boolean tryHandleTap(BoardRenderer.CellPosition cell);

    void onPointerPressed(float x, float y);

    void onPointerMoved(float x, float y);
}
