/*
 * Draws the magnifier helper overlay into a scratch bitmap the size of the scene, then copies it
 * onto the board canvas. The constructor loads the mask bitmap, sizes and helper text from app
 * resources. drawMagnifier layers a shadow, the mask, a dim overlay, a cleared circle, two rings,
 * a centre cross and centred text, in that order.
 */
package app.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.bootstrap.App;

import app.graphics.ColorMath;

import sandbox.art.sandbox.R;

import display.DisplayUtils;

import app.paint.BoardPaint;

import app.scene.SceneState;

public final class MagnifierRenderer {
	public final TextPaint textPaint;
	public final int shadowColor;
	public final int overlayColor;

	public final BoardPaint fillPaint;
	public final BoardPaint gridPaint;
	public final BoardPaint ringPaint;

	public Bitmap maskBitmap;
	public String helperText;

	public float circleRadius;
	public int textWidth;
	public float centerYOffset;

	/**
	 * Resources load only when App.getContext() is non-null; otherwise maskBitmap stays null, so
	 * drawMagnifier draws nothing, and the sizes stay 0.
	 */
	public MagnifierRenderer() {
		fillPaint = new BoardPaint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new BoardPaint(0);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(1f);
		ringPaint = new BoardPaint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);

		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);

		shadowColor = Color.parseColor("#88000000");
		overlayColor = Color.parseColor("#33000000");

		if (App.getContext() != null) {
			textPaint.setTextSize(App.getContext().getResources().getDimensionPixelSize(R.dimen.magnifier_helper_text_size));
			circleRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.magnifier_helper_circle_radius);
			textWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.magnifier_helper_text_width);
			centerYOffset = App.getContext().getResources().getDimensionPixelSize(R.dimen.magnifier_helper_center_y_offset);
			maskBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.magnifier_helper_mask);
			helperText = App.getContext().getResources().getString(R.string.magnifier_helper_text);
		}
	}

	public final void drawMagnifier(Canvas canvas, SceneState sceneState) {
		// No mask means there is nothing to frame, so the call draws nothing.
		if (maskBitmap == null || maskBitmap.getWidth() <= 0) {
			return;
		}

		// The buffer is sized from scrollOffset truncated to int; a zero size makes
		// Bitmap.createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap((int) sceneState.scrollOffset.pointX, (int) sceneState.scrollOffset.pointY, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bitmap);

		// Example: a 200 px wide mask with circleRadius 20 gives a hole radius of 80 px.
		float radius = maskBitmap.getWidth() / 2f - circleRadius;
		float x = sceneState.scrollOffset.pointX / 2f;
		float y = sceneState.scrollOffset.pointY / 2f - centerYOffset;

		// Draw the mask.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN replaces the shadow under the mask's rectangle with mask pixels scaled by the
		// shadow's alpha; outside that rectangle the shadow stays.
		tempCanvas.drawColor(shadowColor);
		tempCanvas.drawBitmap(maskBitmap, (sceneState.scrollOffset.pointX - maskBitmap.getWidth()) / 2f, (sceneState.scrollOffset.pointY - maskBitmap.getHeight()) / 2f - centerYOffset, fillPaint);

		// Draw transparent circle.
		tempCanvas.drawColor(overlayColor);
		// CLEAR leaves fillPaint in clear mode after this call, which is why the mask step sets
		// SRC_IN again first.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The hole uses the same centre as the mask, so it sits inside the mask's frame.
		tempCanvas.drawCircle(sceneState.scrollOffset.pointX / 2f, sceneState.scrollOffset.pointY / 2f - centerYOffset, radius, fillPaint);

		// Draw top (outer) circle.
		float outerCircleWidth = DisplayUtils.toPixels(0.1f);
		ringPaint.setStrokeWidth(outerCircleWidth);
		ringPaint.setColor(ColorMath.withAlpha(Color.BLACK, 0x8C));
		// The outer ring is drawn just outside the hole; the inner ring is drawn inward by both
		// stroke widths, so the two do not overlap.
		tempCanvas.drawCircle(x, y, radius + outerCircleWidth, ringPaint);

		// Draw top (inner) circle.
		float innerCircleWidth = DisplayUtils.toPixels(1.5f);
		ringPaint.setStrokeWidth(innerCircleWidth);
		ringPaint.setColor(Color.WHITE);
		tempCanvas.drawCircle(x, y, radius - innerCircleWidth - outerCircleWidth, ringPaint);

		// Draw grid.
		float cell = (radius) / 9;
		tempCanvas.drawLines(new float[]{
				x - cell, y, x + cell, y,
				x, y - cell, x, y + cell,
		}, gridPaint);

		// Draw the text.
		final Layout staticLayout = new StaticLayout(
				helperText,
				textPaint,
				textWidth,
				Layout.Alignment.ALIGN_CENTER,
				1.0f,
				0.0f,
				false);
		// Save and restore keep the translation from affecting the final copy of the buffer.
		tempCanvas.save();
		// The text is centred on x, and its top edge sits half the mask height below the circle's
		// centre.
		tempCanvas.translate(x - staticLayout.getWidth() / 2f, y + maskBitmap.getHeight() / 2f);
		staticLayout.draw(tempCanvas);
		tempCanvas.restore();

		// Draw the drawing buffer to the board.
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
