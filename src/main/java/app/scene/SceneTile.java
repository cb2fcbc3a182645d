/*
 * One grid tile of the scene: row and column, index range, span, offset, alpha and bitmap.
 */
package app.scene;

import android.graphics.Bitmap;

public final class SceneTile {

    public float alpha;
    public int startIndex;
    public int endIndex;
    public int stepIndex;
    public int capacity;
    public Bitmap tileBitmap;

    public int row;
    public int column;

    public float offsetX;
    public float offsetY;

    public int spanX;
    public int spanY;

    /**
     * Only this constructor sets capacity, to 2000; the empty constructor leaves it at 0.
     */
    public SceneTile(int column, int row) {
        this.column = column;
        this.row = row;
        capacity = 2000;
    }

    public SceneTile() {

    }

}
