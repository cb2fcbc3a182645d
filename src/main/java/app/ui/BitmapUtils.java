/*
 * Static bitmap helpers: blur, placeholder fill, merge, copy from an ImageView, an edge-row
 * background check, scaling and tinting. Most return a new ARGB_8888 bitmap and leave the input
 * untouched. blurBitmap, mergeBitmaps and copyDrawableBitmap return null on null input.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.paint.BoardPaint;

public final class BitmapUtils {
	public static Bitmap blurBitmap(Context context, Bitmap bitmap)
	{
		// A recycled bitmap can't be read, so it is treated like null.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// A RenderScript context is made per call and destroyed once the result has been copied
		// out.
		RenderScript rs = RenderScript.create(context);
		// U8_4 is four unsigned bytes per pixel, matching ARGB_8888.
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation alloc = Allocation.createFromBitmap(rs, bitmap);
		Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		blurScript.setRadius(25f);
		blurScript.setInput(alloc);
		blurScript.forEach(outAlloc);
		outAlloc.copyTo(outBitmap);
		rs.destroy();
		return outBitmap;
	}

	/**
	 * A plain stand-in picture of the given size: the placeholder colour at the given opacity (0..1).
	 */
	public static Bitmap createPlaceholder(Context context, int width, int height, float alpha) {
		// Sizes below 1 are raised to 1, so the result is never empty; alpha 0.5 gives colour
		// alpha 127.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		int color = ContextCompat.getColor(context, sandbox.art.sandbox.R.color.placeholder_image);
		bitmap.eraseColor(ColorUtils.setAlphaComponent(color, (int) (alpha * 255)));
		return bitmap;
	}

	public static Bitmap mergeBitmaps(Bitmap bitmapA, Bitmap bitmapB) {
		if (bitmapA == null || bitmapB == null) {
			return null;
		}

		// Example: 100x50 and 60x80 give a 100x80 canvas, with B drawn over A at the top-left
		// corner.
		Bitmap newBitmap = Bitmap.createBitmap(Math.max(bitmapA.getWidth(), bitmapB.getWidth()),
				Math.max(bitmapA.getHeight(), bitmapB.getHeight()), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new BoardPaint(0);
		canvas.drawBitmap(bitmapA, 0, 0, paint);
		canvas.drawBitmap(bitmapB, 0, 0, paint);
		return newBitmap;
	}

	public static Bitmap copyDrawableBitmap(ImageView source) {
		if (source == null) {
			return null;
		}

		Drawable drawable = source.getDrawable();
		// Only bitmap-backed drawables yield a result; the copy is mutable.
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}

		Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
		if (drawableBitmap != null) {
			return drawableBitmap.copy(drawableBitmap.getConfig(), true);
		}

		return null;
	}

	public static boolean hasEdgeBackground(Bitmap bitmap) {
		if (bitmap != null) {
			// Only the top and bottom rows are scanned. Any pixel exactly transparent or opaque
			// white returns true at once.
			for (int y : new int[]{0, bitmap.getHeight() - 1}) {
				for (int x = 0; x < bitmap.getWidth(); ++x) {
					if (bitmap.getPixel(x, y) == Color.TRANSPARENT || bitmap.getPixel(x, y) == Color.WHITE) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean keepAscpectRatio, boolean smoothScale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();

		if (keepAscpectRatio) {
			// Example: 200x100 to 100x100 gives scales 0.5 and 1.0; with the aspect ratio kept,
			// both use 0.5, giving 100x50.
			final float scale = Math.min(scaleHeight, scaleWidth);
			matrix.postScale(scale, scale);
		} else {
			matrix.postScale(scaleWidth, scaleHeight);
		}

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, smoothScale);
	}

	public static Bitmap tintWithAlpha(Bitmap drawableBitmap, float alpha, int fillColor) {
		final Bitmap bitmap = Bitmap.createBitmap(drawableBitmap.getWidth(), drawableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		Paint paint = new BoardPaint(0);
		// The fill goes down first, so the source shows through at the given alpha over a solid
		// fillColor.
		canvas.drawColor(fillColor);
		paint.setAlpha((int) (alpha * 255f));
		canvas.drawBitmap(drawableBitmap, 0, 0, paint);
		return bitmap;
	}
}
