package sandbox.art.sandbox.views.alignment_image;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.animation.fragments.BoardTouchListener;
import app.paint.BoardPaint;
import app.ui.animation.FloatBounds;

/**
 * Aligns one frame of a drawing over another: the second bitmap is drawn fitted to the view on a
 * cell grid, and the first bitmap, half transparent, is dragged over it in whole cells. Guides
 * light up when the dragged content is centred or touches an edge of the board.
 */
public class AlignmentImageView extends View {
    public Bitmap firstBitmap;
    public Bitmap secondBitmap;
    /** Maps the first bitmap's cells to the view; the drag moves it. */
    public Matrix transformMatrix = new Matrix();
    public Matrix secondMatrix = new Matrix();
    /** Set with new bitmaps, so the next draw fits them to the view again. */
    public boolean resetMatrices;
    public boolean hasContent;
    /** Cells of the first bitmap that hold content, right and bottom inclusive. */
    public Rect contentBounds = new Rect();
    public final RectF sourceRect = new RectF();
    /** The content of the first bitmap on the view. */
    public final RectF imageRect = new RectF();
    public final float[] pivotPoint = new float[2];
    public final PointF lastTouchPoint = new PointF();
    public final PointF downPoint = new PointF();
    public boolean isDragging;
    public float cellSize;
    public float appliedTranslateX;
    public float appliedTranslateY;
    public ValueAnimator settleAnimator;
    /** Vertical and horizontal centre lines. */
    public final ArrayList<FloatBounds> centerGuides = new ArrayList<>();
    /** Left, right, top and bottom edges of the board. */
    public final ArrayList<FloatBounds> edgeGuides = new ArrayList<>();
    public final Paint bitmapPaint = new BoardPaint(0);
    public final Paint gridPaint = new BoardPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint guidePaint = new BoardPaint(Paint.ANTI_ALIAS_FLAG);
    public float gridAlpha = 1.0f;
    public float gridLineWidth = 1.0f;
    public float gridHighlightLineWidth = 2.0f;
    public float gridCircleRadius = 4.0f;
    public float centralGridLineWidth = 2.0f;

    public AlignmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 2; i++) {
            centerGuides.add(new FloatBounds());
        }
        for (int i = 0; i < 4; i++) {
            edgeGuides.add(new FloatBounds());
        }
        gridPaint.setColor(Color.GRAY);
        guidePaint.setColor(Color.RED);
        // The drag: whole cells at a time, with the guides (BoardTouchListener's alignment kind).
        setOnTouchListener(new BoardTouchListener(this, 2));
    }

    public void setGridAlpha(float alpha) {
        gridAlpha = alpha;
        invalidate();
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setGridHighlightLineWidth(float width) {
        gridHighlightLineWidth = width;
    }

    public void setGridCircleRadius(float radius) {
        gridCircleRadius = radius;
    }

    public void setCentralGridLineWidth(float width) {
        centralGridLineWidth = width;
    }

    /**
     * Rounds a move to whole cells: with 10 px cells, 14 px gives 10 and 16 px gives 20.
     */
    public float snapToGrid(float delta) {
        return cellSize <= 0.0f ? 0.0f : Math.round(delta / cellSize) * cellSize;
    }

    /** How far the content was dragged, in whole cells: {x, y}. */
    public int[] getDraggedContentOffsets() {
        if (cellSize <= 0.0f) {
            return new int[2];
        }
        // The drag moves transformMatrix away from secondMatrix, where fitBitmaps put it.
        float[] moved = new float[2];
        float[] fitted = new float[2];
        transformMatrix.mapPoints(moved);
        secondMatrix.mapPoints(fitted);
        return new int[] {Math.round((moved[0] - fitted[0]) / cellSize), Math.round((moved[1] - fitted[1]) / cellSize)};
    }

    /**
     * Fits the second bitmap to the view, puts the first one over it and places the guides.
     */
    public void fitBitmaps() {
        Bitmap base = secondBitmap != null ? secondBitmap : firstBitmap;
        if (base == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        cellSize = Math.min(getWidth() / (float) base.getWidth(), getHeight() / (float) base.getHeight());
        float left = (getWidth() - base.getWidth() * cellSize) / 2.0f;
        float top = (getHeight() - base.getHeight() * cellSize) / 2.0f;
        secondMatrix.setScale(cellSize, cellSize);
        secondMatrix.postTranslate(left, top);
        transformMatrix.set(secondMatrix);
        appliedTranslateX = 0.0f;
        appliedTranslateY = 0.0f;
        sourceRect.set(contentBounds);
        imageRect.set(left + sourceRect.left * cellSize, top + sourceRect.top * cellSize,
                left + (sourceRect.right + 1) * cellSize, top + (sourceRect.bottom + 1) * cellSize);
        float right = left + base.getWidth() * cellSize;
        float bottom = top + base.getHeight() * cellSize;
        centerGuides.get(0).setBounds(getWidth() / 2.0f, getWidth() / 2.0f, top, bottom);
        centerGuides.get(1).setBounds(left, right, getHeight() / 2.0f, getHeight() / 2.0f);
        edgeGuides.get(0).setBounds(left, left, top, bottom);
        edgeGuides.get(1).setBounds(right, right, top, bottom);
        edgeGuides.get(2).setBounds(left, right, top, top);
        edgeGuides.get(3).setBounds(left, right, bottom, bottom);
        resetMatrices = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        resetMatrices = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (resetMatrices) {
            fitBitmaps();
        }
        if (secondBitmap != null) {
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(secondBitmap, secondMatrix, bitmapPaint);
        }
        if (firstBitmap != null && hasContent) {
            bitmapPaint.setAlpha(128);
            canvas.drawBitmap(firstBitmap, transformMatrix, bitmapPaint);
        }
        drawGrid(canvas);
    }

    public void drawGrid(Canvas canvas) {
        if (gridAlpha <= 0.0f || edgeGuides.get(0).bottom <= edgeGuides.get(0).top) {
            return;
        }
        int alpha = (int) (255 * Math.min(1.0f, gridAlpha));
        gridPaint.setAlpha(alpha);
        gridPaint.setStrokeWidth(centralGridLineWidth);
        for (FloatBounds guide : centerGuides) {
            canvas.drawLine(guide.left, guide.top, guide.right, guide.bottom, gridPaint);
        }
        guidePaint.setAlpha(alpha);
        guidePaint.setStrokeWidth(gridHighlightLineWidth);
        for (FloatBounds guide : centerGuides) {
            if (guide.dirty) {
                canvas.drawLine(guide.left, guide.top, guide.right, guide.bottom, guidePaint);
            }
        }
        gridPaint.setStrokeWidth(gridLineWidth);
        for (FloatBounds guide : edgeGuides) {
            canvas.drawLine(guide.left, guide.top, guide.right, guide.bottom, guide.dirty ? guidePaint : gridPaint);
        }
        boolean centred = centerGuides.get(0).dirty || centerGuides.get(1).dirty;
        canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), gridCircleRadius, centred ? guidePaint : gridPaint);
    }
}
