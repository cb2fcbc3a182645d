/*
 * Mutable holder for one brush's settings and stroke geometry. Only the brush type is fixed at
 * construction, and the drawing flag and preview bitmap are volatile so they can be read across
 * threads.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.PointF;

public final class BrushState {
    public volatile boolean drawing;
    public float radius;
    public volatile Bitmap previewBitmap;
    public int width;
    public int height;
    public final int brushType;
    public Bitmap brushBitmap;
    public int brushColorIndex;
    public float brushScale;
    public float brushAlpha;
    public float angle;
    public int strokeWidth;
    public PointF startPoint;
    public PointF endPoint;

    public BrushState(int brushType) {
        this.brushType = brushType;
    }
}
