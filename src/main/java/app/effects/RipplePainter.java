package app.effects;

import android.graphics.Canvas;
import android.graphics.Matrix;

import app.paint.BoardPaint;
import app.scene.FillQueue;
import app.scene.SceneState;
import app.scene.SceneTile;

/**
 * Draws the particles of the board's UI effect: each tile's bitmap one cell in size, centred on
 * its cell, rotated by spanY degrees and faded by spanX.
 */
public final class RipplePainter {
    public final BoardPaint paint;
    public final Matrix matrix = new Matrix();

    public RipplePainter(int paintFlags) {
        paint = new BoardPaint(paintFlags);
    }

    public void draw(Canvas canvas, SceneState state) {
        FillQueue queue = state.fillQueue;
        if (queue == null) {
            return;
        }
        float size = state.focusY;
        for (Object item : queue.items) {
            SceneTile tile = (SceneTile) item;
            if (tile.tileBitmap == null || tile.spanX <= 0 || tile.tileBitmap.getWidth() == 0) {
                continue;
            }
            float scale = size / tile.tileBitmap.getWidth();
            matrix.setTranslate(-tile.tileBitmap.getWidth() / 2.0f, -tile.tileBitmap.getHeight() / 2.0f);
            matrix.postScale(scale, scale);
            matrix.postRotate(tile.spanY);
            matrix.postTranslate(tile.offsetX, tile.offsetY);
            paint.setAlpha(Math.min(255, tile.spanX));
            canvas.drawBitmap(tile.tileBitmap, matrix, paint);
        }
    }
}
