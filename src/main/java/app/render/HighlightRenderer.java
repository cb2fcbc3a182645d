/*
 * Draw variant that shades every cell of the selected colour and builds a coloured "!" tile for
 * that colour. Its draw reuses the base sizing, clamping and alpha steps, then updates the state's
 * highlighter. It then rebuilds the one-pixel-per-cell mask when the cache is marked invalid, sets
 * the cache alpha, and hands off to its own ColorUtils instance before the optional effects. The
 * "!" tile is redrawn on prepare, on setBoard and on every onDrawExtra call.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import colors.ColorUtils;
import app.paint.BoardPaint;
import app.game.GameColors;
import app.scene.SceneState;

import sandbox.art.sandbox.repositories.entities.Board;

import text.TextSizeUtils;

public final class HighlightRenderer extends BoardRenderer {

    /**
     * Separate from state.highlighter, which draw updates first.
     */
    public final ColorUtils highlighter;
    public final BoardPaint highlightPaint;

    public HighlightRenderer(GameColors host) {
        super(host);

        this.highlighter = new ColorUtils();
        this.highlightPaint = new BoardPaint(0);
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
        state.highlighter.update(state);
        styles.updateLayout(state);
        drawHighlightMask(state);

        // Cache alpha is 255 minus the fade, further scaled by fadeFactor when the selected colour
        // is above 1. A fade of 55 with factor 0.5 gives 100.
        final int fade = state.highlighter.fadeAlpha;
        int colorAlpha = 255;
        int alpha = colorAlpha - fade;

        if (state.selectedColor > 1) {
            final float amt = state.highlighter.fadeFactor;
            alpha = (int) (alpha * amt);
        }
        state.cache.alpha = alpha;

        highlighter.applyHighlight(state);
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
        drawIndexLabel(state);
    }

    @Override
    public final synchronized void onDrawExtra(SceneState state) {
        drawIndexLabel(state);
    }

    @Override
    public final synchronized void setBoard(SceneState state, Board board) {
        super.setBoard(state, board);
        drawIndexLabel(state);
    }

    /**
     * Builds a bitmap with one pixel per board cell, set to the highlight colour where the cell's
     * origin index equals the selected colour. Index 0 never matches, so selecting 0 yields an
     * empty mask. Runs only while cache.invalid is set, and clears it.
     */
    public final void drawHighlightMask(SceneState state) {
        if (board == null || board.getContent() == null || !state.cache.invalid) return;

        final Board.BoardContent grid = board.getContent();
        final Bitmap bmp = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas cv = new Canvas(bmp);

        highlightPaint.setColor(host.highlightColor);

        for (int lY = 0; lY < grid.getHeight(); lY++) {
            for (int lX = 0; lX < grid.getWidth(); lX++) {
                final Board.BoardPixel pix = grid.get(lX, lY);
                boolean match = pix != null && pix.getOriginColorIndex() != 0 && pix.getOriginColorIndex() == state.selectedColor;
                if (match) cv.drawPoint(lX, lY, highlightPaint);
            }
        }

        state.cache.bitmap = bmp;
        state.cache.invalid = false;
    }

    /**
     * The tile side is the cell size at maximum zoom, as for the base label bitmaps. The tile is
     * filled with the selected colour, and "!" is centred on it in black on light colours and
     * white on dark ones. Uses the shared paint, which must already be set.
     */
    public final void drawIndexLabel(SceneState state) {
        if (board == null) return;

        final float xRatio = (float) state.scrollOffset.pointX / (float) board.getContent().getWidth();
        final float yRatio = (float) state.scrollOffset.pointY / (float) board.getContent().getHeight();
        final float finalRatio = Math.min(xRatio, yRatio) * state.scale.max;
        final int dim = Math.round(finalRatio);
        if (dim == 0) return;

        final int argb = board.getColorByIndex(state.selectedColor);
        // When the colour is not found (transparent), the previous overlayBitmap stays in place.
        if (argb == Color.TRANSPARENT) return;

        final Bitmap bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        final Canvas writer = new Canvas(bmp);

        final float textSize = TextSizeUtils.fitTextSize(paint, dim * 0.5f, dim * 0.5f, "!");
        final int textColor = !ColorUtils.isDark(argb) ? Color.BLACK : Color.WHITE;

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);

        final float xPos = (float) (dim / 2);
        // Subtracting half of descent + ascent centres the glyph vertically around dim / 2.
        final int yPos = (int) ((float) (dim / 2) - (paint.descent() + paint.ascent()) / 2f);

        writer.drawColor(argb);
        writer.drawText("!", 0, 1, xPos, yPos, paint);

        state.overlayBitmap = bmp;
    }

}
