package app.fill;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;

import app.game.BaseCell;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * State of one scanline flood fill over the cells whose origin colour is colorIndex. The caller
 * runs the scan; visited keeps the reached cells in the order they were reached.
 */
public final class FloodFill {
    public final Board.BoardContent content;
    public final int colorIndex;
    public final boolean diagonal;
    public final ArrayDeque<BaseCell> queue = new ArrayDeque<>();
    public final LinkedHashSet<BaseCell> visited = new LinkedHashSet<>();

    public FloodFill(Board.BoardContent content, int colorIndex, boolean diagonal) {
        this.content = content;
        this.colorIndex = colorIndex;
        this.diagonal = diagonal;
    }

    /**
     * Queues the cell when it lies on the board, has the fill's origin colour and was not reached
     * yet; first puts it at the head of the queue instead of the tail.
     */
    public void enqueue(int x, int y, boolean first) {
        if (x < 0 || y < 0 || x >= content.getWidth() || y >= content.getHeight()) {
            return;
        }
        Board.BoardPixel pixel = content.get(x, y);
        if (pixel == null || pixel.getOriginColorIndex() != colorIndex) {
            return;
        }
        BaseCell cell = new BaseCell(x, y);
        if (visited.contains(cell)) {
            return;
        }
        if (first) {
            queue.addFirst(cell);
        } else {
            queue.addLast(cell);
        }
    }
}
