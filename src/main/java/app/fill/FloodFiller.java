package app.fill;

import java.util.ArrayDeque;
import java.util.HashSet;

import app.game.BaseCell;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Breadth-first search over the board's cells, outward from a start cell; the caller polls the
 * queue and decides what matches.
 */
public final class FloodFiller {
    public final Board board;
    public int width;
    public int height;
    public final ArrayDeque<BaseCell> queue = new ArrayDeque<>();
    public final HashSet<BaseCell> visited = new HashSet<>();

    public FloodFiller(Board board) {
        this.board = board;
    }

    public void reset() {
        queue.clear();
        visited.clear();
    }

    /**
     * Queues a cell that lies on the board and was not queued before.
     */
    public void enqueue(BaseCell cell) {
        if (cell.x >= 0 && cell.y >= 0 && cell.x < width && cell.y < height && visited.add(cell)) {
            queue.add(cell);
        }
    }
}
