/*
 * Paints a board one cell per call, working through one colour at a time and ordering its cells so
 * that consecutive cells tend to be neighbours. paintNextPixel pops cells from pendingPixels. When
 * that deque is empty, it calls buildFillQueue, which picks the next colour with a positive count
 * and gathers the cells still differing from their origin colour. Each painted cell updates the
 * board pixel, the preview and the stats, is appended to paintedPixels and triggers a redraw of
 * the view. When a listener is set, the palette selection follows the colour being painted.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.animation.fragments.HintFragment;
import app.zalranix.ZalraNixView;
import app.core.ResponseParser;
import app.game.NumberCell;
import app.logging.Logger2;
import app.palette.PaletteController;
import app.sandbox.boards.BoardEditor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public final class BoardFiller {

    public final ExecutorService primaryExecutor;
    public final ExecutorService secondaryExecutor;
    public final Handler mainHandler;

    /**
     * Cleared by paintNextPixel only once no cell is pending, paintedPixels is empty and busy is
     * false.
     */
    public volatile boolean processing = false;

    public final BoardEditor boardStore;
    /**
     * Cells waiting to be painted, in walk order; being an ArrayDeque it holds no nulls, so a null
     * from pollFirst means it is empty.
     */
    public final ArrayDeque<NumberCell> pendingPixels = new ArrayDeque<>();
    /**
     * Every cell paintNextPixel writes is appended here, and a non-empty queue keeps processing
     * from being cleared.
     */
    public final ConcurrentLinkedQueue<NumberCell> paintedPixels = new ConcurrentLinkedQueue<>();
    public final PaletteController colorSelector;
    public final ZalraNixView refresher;
    public Runnable secondaryTask;
    public volatile boolean busy;
    public Runnable primaryTask;
    public final PaintListener listener;

    public BoardFiller(final BoardEditor boardStore, final PaletteController colorSelector,
                        final ZalraNixView refresher, final HintFragment listener) {
        this.boardStore = boardStore;
        this.refresher = refresher;
        this.colorSelector = colorSelector;
        this.listener = listener;

        // Bound to the main looper, so anything posted through it runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        primaryExecutor = Executors.newSingleThreadExecutor();
        secondaryExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Paints at most one cell per call; an empty deque is refilled first, and if the refill yields
     * nothing the call returns without painting.
     */
    public final void paintNextPixel() {
        if (pendingPixels.isEmpty()) {
            buildFillQueue();
        }

        final NumberCell target = pendingPixels.pollFirst();
        if (target == null) {
            if (paintedPixels.isEmpty() && !busy) {
                processing = false;
            }
            return;
        }

        if (listener != null) {
            final int colorIndex = target.value;
            // Palette positions skip index 0 when the palette has no zero color.
            final int position = colorSelector.adapter.hasZeroColor ? colorIndex : colorIndex - 1;
            // Selection changes only when the colour differs, but the palette always scrolls to
            // it. Example: without a zero colour, value 3 maps to position 2.
            if (colorSelector.getCurrentIndex() != colorIndex) {
                colorSelector.selectColor(position);
            }
            colorSelector.scrollToPosition(position);
        }

        final int x = target.x;
        final int y = target.y;
        final int value = target.value;
        final Board.BoardPixel pixel = boardStore.board.getContent().get(x, y);
        // Read before the write below, because updateStats needs the colour the pixel held before
        // it was painted.
        final int previousColorIndex = pixel.getUserColorIndex();
        // Both writes happen under the stat object's lock, so code locking the same object sees
        // the index and the overwritten flag change together.
        synchronized (boardStore.board.getStat()) {
            pixel.setUserColorIndex(value);
            pixel.setOverwritten(true);
        }
        BoardPreviewGenerator.updatePixel(boardStore.board, x, y, pixel);
        boardStore.updateStats(pixel, previousColorIndex);
        paintedPixels.add(target);
        refresher.requestRedraw();
    }

    /**
     * The deque is cleared even when the method then returns early, so a missing editor, board or
     * palette leaves nothing to paint.
     */
    public final void buildFillQueue() {
        pendingPixels.clear();
        if (boardStore == null || boardStore.board == null || colorSelector == null) return;

        // Colour order to try is the current index first, then palette colours in palette order,
        // with duplicates skipped. Example: current 4 and palette 1, 2, 4, 5 give 4, 1, 2, 5; if 4
        // has count 0 and 1 has count 7, colour 1 is chosen.
        final ArrayList<Integer> priorityColors = new ArrayList<>();
        priorityColors.add(colorSelector.getCurrentIndex());
        for (Board.PaletteColor color : boardStore.board.getPalette()) {
            if (!priorityColors.contains(color.getIndex())) {
                priorityColors.add(color.getIndex());
            }
        }

        int selectedColor = -1;

        for (Integer candidate : priorityColors)  {
            Integer count = boardStore.board.getStat().countOfColor(candidate);
            if (count != null && count > 0) {
                selectedColor = candidate;
                break;
            }
        }

        // No colour with a non-null positive count means nothing is queued.
        if (selectedColor == -1) return;

        final Board.BoardContent content = boardStore.board.getContent();
        final int width = content.getWidth();
        final int height = content.getHeight();


        List<NumberCell> points = new ArrayList<>();
        // Scans rows top to bottom and left to right, keeping cells whose origin colour is the
        // chosen one and whose user colour differs from it.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                Board.BoardPixel pixel = content.get(x, y);
                if (pixel.getOriginColorIndex() == selectedColor &&
                        pixel.getOriginColorIndex() != pixel.getUserColorIndex()) {
                    points.add(new NumberCell(x, y, pixel.getOriginColorIndex()));
                }
            }
        }


        // Two or fewer cells keep the scan order. More cells are reordered into a walk built from
        // the ResponseParser's queue and grid, where a grid entry of 0 marks a cell already taken.
        if (points.size() > 2) {
            ResponseParser m = new ResponseParser(new ArrayList<>(points));
            final List<NumberCell> queue = (List<NumberCell>) m.primary;
            final int[][] grid = (int[][]) m.secondary;

            long start = System.currentTimeMillis();
            points = new ArrayList<>();

            while (!queue.isEmpty()) {
                NumberCell first = queue.get(0);
                queue.remove(0);
                // A cell can be queued more than once or be reached by the walk first, and this
                // grid check drops those repeats.
                if (grid[first.x][first.y] == 0) {
                    continue;
                } else {
                    points.add(first);
                    grid[first.x][first.y] = 0;
                }


                // Walk from the last added cell through unvisited neighbours, queueing the branches
                while (true) {
                    NumberCell last = points.get(points.size() - 1);
                    final int x = last.x;
                    final int y = last.y;

                    // Neighbours are tried right, left, down and up, then the four diagonals; each
                    // new cell carries the last cell's value, which is the chosen colour.
                    ArrayList<NumberCell> adj = new ArrayList<>();

                    if (m.hasEdge(x + 1, y)) {
                        adj.add(new NumberCell(x + 1, y, last.value));
                    }

                    if (m.hasEdge(x - 1, y)) {
                        adj.add(new NumberCell(x - 1, y, last.value));
                    }

                    if (m.hasEdge(x, y + 1)) {
                        adj.add(new NumberCell(x, y + 1, last.value));
                    }

                    if (m.hasEdge(x, y - 1)) {
                        adj.add(new NumberCell(x, y - 1, last.value));
                    }

                    if (m.hasEdge(x - 1, y - 1)) { // 0
                        adj.add(new NumberCell(x - 1, y - 1, last.value));
                    }

                    if (m.hasEdge(x + 1, y - 1)) {// 2
                        adj.add(new NumberCell(x + 1, y - 1, last.value));
                    }
                    if (m.hasEdge(x - 1, y + 1)) {// 6
                        adj.add(new NumberCell(x - 1, y + 1, last.value));
                    }

                    if (m.hasEdge(x + 1, y + 1)) { // 8
                        adj.add(new NumberCell(x + 1, y + 1, last.value));
                    }

                    if (adj.isEmpty()) {
                        break;
                    } else {
                        // The walk continues with the first neighbour and the rest go to the front
                        // of the queue, so branch points are resumed next in depth-first order.
                        final NumberCell adjp = adj.get(0);
                        points.add(adjp);
                        grid[adjp.x][adjp.y] = 0;

                        if (adj.size() > 1) {
                            adj.remove(0);
                            queue.addAll(0, adj);
                        }
                    }
                }

            }
            // Logs the reordered cell count and the elapsed milliseconds.
            Logger2.tree.e("Points:  " + points.size() + " time: " + String.valueOf(System.currentTimeMillis() - start), new Object[0]);
        }

        // Cells are appended in walk order, and paintNextPixel consumes them from the front.
        pendingPixels.addAll(points);

    }

    public interface PaintListener { }

}
