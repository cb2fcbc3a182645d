package app.scene;

import android.graphics.Bitmap;
import android.util.SparseArray;

public final class RenderBuffers {
    public float[] vertexBuffer;
    public int[] indexBuffer;
    public int version;
    public int[] colors;
    public float[] weightBuffer;
    public SparseArray<Bitmap> bitmapsByIndex;

    /**
     * Arrays start empty rather than null, so length checks work before the first fill.
     */
    public RenderBuffers() {
        this.vertexBuffer = new float[0];
        this.indexBuffer = new int[0];
        this.colors = new int[0];
        this.weightBuffer = new float[0];
        this.bitmapsByIndex = new SparseArray<>();
    }
}
