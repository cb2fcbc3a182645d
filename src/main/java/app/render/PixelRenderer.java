/*
 * Draw variant that renders per-cell labels through a LabelRenderer in place of the base grid
 * lines, label marker and grid renderer. It keeps the same sizing, clamping and run transform
 * steps. The label renderer gets the same board and paint as this renderer, and prepare and
 * setBoard both reset the state's colorLabels and bitmapCache after the base work.
 */
package app.render;

import android.graphics.Paint;

import app.board.effects.LabelRenderer;
import app.game.GameColors;
import app.scene.SceneState;

import sandbox.art.sandbox.repositories.entities.Board;

public final class PixelRenderer extends BoardRenderer {

    public LabelRenderer gridStore = new LabelRenderer();

    public PixelRenderer(GameColors host) {
        super(host);
    }

    @Override
    public final synchronized void draw(SceneState state) {
        if (!ready) return;

        computeScale(state);
        computeCanvasSize(state);
        computeCellSize(state);
        clampPan(state);
        clampOffset(state);
        computeFadeAlpha(state);
        computeAlphaHigh(state);
        buildOutlineLines(state);

        updateBorderAlpha(state);
        computeVisibleBounds(state);
        transformRects(state);
        styles.updateLayout(state);

        gridStore.renderLabels(state);

        if (this.decorator != null) decorator.updateFlare(state);
        if (this.overlay != null) overlay.updateParticles(state, this.board);

        state.gestureFlags.scaling = false;
        state.gestureFlags.panning = false;
        state.gestureFlags.rotating = false;
        state.gestureFlags.flinging = false;
    }

    @Override
    public final synchronized void prepare(SceneState state) {
        super.prepare(state);
        state.colorLabels = null;
        state.bitmapCache = null;
    }

    @Override
    public final synchronized void setBoard(SceneState state, Board board) {
        super.setBoard(state, board);
        gridStore.board = board;
        state.colorLabels = null;
        state.bitmapCache = null;
    }

    /**
     * Not synchronized itself: the superclass call takes the lock, then the paint is handed to the
     * label renderer so both draw with one Paint.
     */
    @Override
    public final void setPaint(Paint paint) {
        super.setPaint(paint);
        gridStore.textPaint = paint;
    }

}
