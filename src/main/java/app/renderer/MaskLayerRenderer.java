/*
 * Draws the brush preview bitmap over the board's pixel area inside an offscreen layer, then tiles
 * the brush bitmap over it in a translated, rotated strip. The layer paint is a lazily built
 * shader paint that uses SRC_ATOP.
 */
package app.renderer;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import sandbox.art.sandbox.repositories.entities.Board;

import app.paint.BoardPaint;

import app.scene.SceneState;

public final class MaskLayerRenderer {
	public final Paint paint;
	public Board board;
	public BoardPaint maskShader;
	public final RectF bounds;

	public MaskLayerRenderer(Board board, BoardPaint paint) {
		this.board = board;
		this.paint = paint;
		bounds = new RectF();
	}

	/**
	 * brushColorIndex also serves as the alpha, so 0 would draw nothing and is skipped here.
	 */
	public final void drawUserMask(Canvas canvas, SceneState sceneState) {
		if (board.getPreviewUserMask() == null || sceneState.brush == null || sceneState.brush.brushColorIndex == 0 ||
				sceneState.brush.brushBitmap == null || sceneState.brush.previewBitmap == null) {
			return;
		}

		// The shader paint is built once from the brush bitmap seen on the first call; later calls
		// reuse it even if brush.brushBitmap changes.
		if (maskShader == null) {
			final BitmapShader shader = new BitmapShader(sceneState.brush.brushBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			maskShader = new BoardPaint(0);
			maskShader.setShader(shader);
			maskShader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		}

		// Both paints take brushColorIndex as alpha, read as 0..255.
		paint.setAlpha(sceneState.brush.brushColorIndex);
		maskShader.setAlpha(sceneState.brush.brushColorIndex);

		final Rect clipBounds = canvas.getClipBounds();
		// When restoreToCount closes the layer, the paint's alpha and SRC_ATOP mode apply to the
		// whole layer.
		int layerId = canvas.saveLayer(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, maskShader, Canvas.ALL_SAVE_FLAG);

		// Draw the preview bitmap to mask it with the mask layers.
		bounds.set(sceneState.pixelCache.left, sceneState.pixelCache.top, sceneState.pixelCache.left + sceneState.pixelCache.width, sceneState.pixelCache.top + sceneState.pixelCache.height);
		canvas.drawBitmap(sceneState.brush.previewBitmap, null, bounds, paint);

		// Draw the masks.
		canvas.save();
		// Translates by (brushScale, angle) and rotates by brushAlpha degrees; restore undoes both
		// before the layer closes.
		canvas.translate(sceneState.brush.brushScale, sceneState.brush.angle);
		canvas.rotate(sceneState.brush.brushAlpha);
		// Drawn in the translated and rotated space; the width comes from brush.radius, so the
		// shader tiles horizontally.
		canvas.drawRect(0, 0, sceneState.brush.radius, sceneState.brush.brushBitmap.getHeight(), maskShader);
		canvas.restore();

		// Closes the layer and any save still open above it.
		canvas.restoreToCount(layerId);
	}
}
