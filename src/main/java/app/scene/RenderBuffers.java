/*
 * Reusable drawing buffers. The run and pixel arrays start empty rather than null, and there is an
 * alpha value and a sparse index-to-bitmap map.
 */
package app.scene;

import android.graphics.Bitmap;
import android.util.SparseArray;

public final class RenderBuffers {
    public float[] runRects;
    public int[] runs;
    public int alpha;
    public int[] pixelCoords;
    public float[] pixelPositions;
    public SparseArray<Bitmap> bitmaps;

    public RenderBuffers() {
        this.runRects = new float[0];
        this.runs = new int[0];
        this.pixelCoords = new int[0];
        this.pixelPositions = new float[0];
        this.bitmaps = new SparseArray<>();
    }
}
