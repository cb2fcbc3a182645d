/*
 * Draws a small colour bitmap on each unfinished board cell inside the rectangle from touchPoint
 * to lastTouchPoint. Each cell's label comes from colorLabels, and its bitmap from bitmapCache.
 */
package app.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import sandbox.art.sandbox.repositories.entities.Board;

import app.paint.BoardPaint;

import app.scene.SceneState;

public final class PixelOverlayRenderer {
	public final Board board;
	public final Paint paint;
	public final RectF bounds;

	public PixelOverlayRenderer(Board board, BoardPaint boardPixelOverlayPaint) {
		this.board = board;
		paint = boardPixelOverlayPaint;
		bounds = new RectF();
	}

	public final void drawPixels(Canvas canvas, SceneState sceneState) {
		// Any missing input or zero overlay alpha skips the whole pass.
		if (board == null || paint == null || sceneState.colorLabels == null ||
				sceneState.bitmapCache == null || sceneState.renderBuffers.alpha == 0 ||
				sceneState.touchPoint == null || sceneState.lastTouchPoint == null) {
			return;
		}

		paint.setAlpha(sceneState.renderBuffers.alpha);

		// Cells run from touchPoint (truncated) up to, but not including, lastTouchPoint in each
		// axis.
		for (int i = (int) sceneState.touchPoint.x; i < sceneState.lastTouchPoint.x; i++) {
			for (int j = (int) sceneState.touchPoint.y; j < sceneState.lastTouchPoint.y; j++) {
				// Draw pixel.
				final Board.BoardPixel boardPixel = board.getContent().get(i, j);
				// Skips empty cells (origin index 0) and cells the user already filled with the
				// matching colour.
				if (boardPixel.getOriginColorIndex() == 0 ||
						boardPixel.isOverwritten() && boardPixel.getOriginColorIndex() == boardPixel.getUserColorIndex()) {
					continue;
				}

				// The key puts i in the high 32 bits and j in the low 32; for example, i=3, j=5
				// gives 0x0000000300000005.
				String colorName = sceneState.colorLabels.labelsByCell.get((((long) i) << 0x20) | ((long) j) & 0xFFFFFFFFL);
				if (colorName == null) {
					continue;
				}

				Bitmap colorBitmap = sceneState.bitmapCache.get(colorName);
				if (colorBitmap != null) {
					// focusY is the on-screen cell size: left 10, focusY 4, i 3 gives a cell
					// spanning x 22..26.
					final float pixelX = sceneState.pixelCache.left + (i * sceneState.focusY);
					final float pixelY = sceneState.pixelCache.top + (j * sceneState.focusY);
					bounds.set(pixelX, pixelY, pixelX + sceneState.focusY, pixelY + sceneState.focusY);
					canvas.drawBitmap(colorBitmap, null, bounds, paint);
				}
			}
		}
	}
}
