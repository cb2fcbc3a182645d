/*
 * Holds the layout, progress and selection state used to draw one board. This covers grid cell
 * geometry, the offset and size arrays, the board content, per-colour counts and an optional
 * screen region. The progress flags, hover flag and selection pair are volatile, so a write on one
 * thread is seen by readers on others.
 */
package app.scene;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardViewState {

    public volatile boolean completed;
    public volatile float progress;
    public volatile float targetProgress;
    public float scale;
    public float overhangX;
    public int cellCount;
    public int firstCellX;
    public int firstCellY;
    public float halfSide;
    public float left;

    public float top;
    public float endY;

    public boolean selected;
    public float gridOffsetY;
    public float paddingY;
    public float gridOffsetX;
    public float[] rowOffsets;
    public float[] columnOffsets;
    public float[] cellSizes;
    public Board.BoardContent content;
    public int[] colorCounts;
    public float[] tileSizes;
    public float[] weights;
    public Region region;
    public volatile boolean hovered;
    public volatile Pair<Integer, Integer> selection;

    /**
     * Arrays and content start empty rather than null; firstCellX and firstCellY start at -1
     * rather than a valid zero index.
     */
    public BoardViewState() {
        selected = false;
        firstCellX = -1;
        firstCellY = -1;
        rowOffsets = new float[0];
        columnOffsets = new float[0];
        cellSizes = new float[0];
        content = new Board.BoardContent();
        colorCounts = new int[0];
        tileSizes = new float[0];
        weights = new float[0];
        selection = new Pair<>(0, 0);
    }

    /**
     * The pair (0, 0) counts as no selection, so a real selection at exactly that pair reads as
     * absent. The field is copied to a local first, so both parts come from the same pair even if
     * another thread swaps it in between.
     */
    public final boolean hasSelection() {
        Pair<Integer, Integer> selection = this.selection;
        return selection.first != 0 || selection.second != 0;
    }

    public static final class Region {

        public Rect bounds;
        public RectF rectF;

        public Region(Rect bounds, RectF rectF) {
            this.bounds = bounds;
            this.rectF = rectF;
        }

    }

}
