/*
 * Draws a palette preview as a rectangle split by its bottom-left to top-right diagonal, with five
 * colour strips above it and five below. On top come a gray divider, a gray rounded border that is
 * thicker while selected, and white outside the rounded corners. setPalette stores the palette and
 * redraws, and onDraw draws nothing while no palette is set.
 */
package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.common.util.DimensionUtils;
import app.paint.BoardPaint;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Palette;

public class PaletteView extends View {

    public Palette palette;
    public Paint paint;
    public Path path;
    public RectF bounds;
    public float borderWidth;
    public float selectedBorderWidth;
    public float dividerWidth;
    public float cornerRadius;
    public boolean selected;

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        paint = new BoardPaint(0);
        paint.setAntiAlias(true);
        path = new Path();
        bounds = new RectF();
        borderWidth = DimensionUtils.dpToPx(2);
        dividerWidth = DimensionUtils.dpToPx(2);
        selectedBorderWidth = DimensionUtils.dpToPx(10);
        cornerRadius = DimensionUtils.dpToPx(25);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (palette == null) {
            return;
        }
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        // On a 100 by 100 canvas, dx and dy are both 20, so strip i spans x from 20(i-1) to 20i.
        int dx = w/5;
        int dy = h/5;
        paint.setStyle(Paint.Style.FILL);

        // Draw color segments above the diagonal
        int left = 0;
        int bottom = h;
        for (int i = 1; i < 6; i++) {
            // Upper strips use palette colours 1 to 5; colour 0 is never drawn.
            paint.setColor(palette.getColors().get(i).getColorInt());
            // One Path object is reused for every shape, so it must be emptied before each strip.
            path.rewind();
            int right = left + dx;
            path.moveTo(left, 0);
            path.lineTo(right, 0);
            path.lineTo(right, h-i*dy);
            // bottom is lowered only after serving as this strip's left diagonal point, so it
            // becomes the next strip's left height.
            path.lineTo(left, bottom); bottom -= dy;
            path.close();
            left = right;
            canvas.drawPath(path, paint);
        }
        // Draw color segments below the diagonal
        left = 0;
        bottom = h;
        for (int i = 1; i < 6; i++) {
            // Lower strips use colours 11 to 15, so the palette needs at least 16 entries or get
            // throws.
            paint.setColor(palette.getColors().get(i+10).getColorInt());
            path.rewind();
            int right = left + dx;
            // On 100 by 100, strip 1 is the triangle (0,100), (20,80), (20,100).
            path.moveTo(left, bottom);
            path.lineTo(right, h-i*dy);
            path.lineTo(right, h);
            path.lineTo(left, h);
            path.close();
            left = right;
            bottom -= dy;
            canvas.drawPath(path, paint);
        }

        // Draw dividing line
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, h, w, 0, paint);

        // Draw gray rounded border
        bounds.set(0, 0, w, h);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(selected ? selectedBorderWidth : borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the view's edge, so only its inner half shows.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // Fill the area outside the rounded corners with white
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        path.rewind();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Inverse winding fills everything outside the rounded rectangle, whitening the corners
        // over the strips; this must come last.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // View.setSelected invalidates when the state changes, so onDraw picks up the new border
        // width.
        super.setSelected(selected);
    }
}
