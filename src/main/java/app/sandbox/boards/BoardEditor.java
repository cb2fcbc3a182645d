/*
 * Holds the editing state shared by board editors: the board, a lock-guarded array of recorded
 * pixel changes, listeners, and flags that steer saving. paintPixel first updates mistake and
 * color stats under the board's stat monitor and writes the pixel. It then refreshes previews,
 * records history, lets the subclass decide whether to save, and notifies listeners. Subclasses
 * supply checkCompletion, save and recalculateStats. Mistakes live in the stat as a flat array of
 * x,y pairs, and a cleared pair becomes -1,-1 rather than being removed.
 */
package app.sandbox.boards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.utils.BoardRecorder;

public abstract class BoardEditor {
    public final Board board;

    /**
     * Guards pendingRecords; every read or replacement of that array reference synchronizes on it.
     */
    public final Object lock =  new Object();
    /** Recorded pixel changes, oldest first. */
    public BoardRecorder.RecordedPoint[] pendingRecords = new BoardRecorder.RecordedPoint[0];

    public final ArrayList<BoardChangeListener> listeners = new ArrayList<>();
    /**
     * In the shown subclasses, needsSetup makes the next animated save run a setup step first, and
     * needsSave forces a save even with nothing pending.
     */
    public volatile boolean needsSetup;
    public volatile boolean needsSave;
    /**
     * When false, painting changes the board but adds nothing to pendingRecords.
     */
    public volatile boolean recordHistory = true;

    public BoardEditor(final Board board) {
        this.board = board;
    }

    public void release() {
    }

    public void refreshPreview(int pixelX, int pixelY) {
        Board.BoardPixel boardPixel = board.getContent().get(pixelX, pixelY);
        BoardPreviewGenerator.updatePixel(board, pixelX, pixelY, boardPixel);
    }

    public final void recordChange(int pixelX, int pixelY, int colorIndex) {
        // Each call copies the array into one a slot larger and puts the new point in the last
        // slot, keeping oldest-first order.
        synchronized (this.lock) {
            this.pendingRecords =
                    Arrays.copyOf(this.pendingRecords, this.pendingRecords.length + 1);
            this.pendingRecords[this.pendingRecords.length - 1] =
                    new BoardRecorder.RecordedPoint(pixelX, pixelY, colorIndex);
        }
    }

    /**
     * color is the user color from before the write. With a nonzero origin, a pixel that becomes
     * correct counts as set. A pixel that was correct and no longer is counts as removed.
     */
    public final void updateStats(final Board.BoardPixel boardPixel, int color) {
        if (boardPixel.getOriginColorIndex() != 0) {
            if (boardPixel.isCorrect()) {
                // For example, with origin 3, previous color 5 and new color 3, the pixel is
                // correct and 5 differs from 3, so didSetColor(3) runs. Painting 3 over 3 again
                // changes nothing. Pixels with origin 0 never touch these counts.
                if (color != boardPixel.getOriginColorIndex()) {
                    this.board.getStat().didSetColor(boardPixel.getOriginColorIndex());
                }
            } else if (color == boardPixel.getOriginColorIndex()) {
                this.board.getStat().didRemoveColor(boardPixel.getOriginColorIndex());
            }
        }
    }

    /**
     * Counts pairs whose two entries are both not -1. Cleared pairs stay in the array, so its
     * length overstates mistakes: [4,7,-1,-1,2,9] gives 2.
     */
    public final int countMistakes() {
        synchronized (this.board.getStat()) {
            int count = 0;
            for (int i = 0; i < this.board.getStat().getMistakeIndexes().length / 2; ++i) {
                if (this.board.getStat().getMistakeIndexes()[i * 2] != -1) {
                    if (this.board.getStat().getMistakeIndexes()[i * 2 + 1] != -1) {
                        ++count;
                    }
                }
            }
            return count;
        }
    }

    /**
     * Complete means the stat reports every pixel painted and no live mistake pair remains.
     * countMistakes re-enters the same monitor, which Java allows.
     */
    public final boolean isComplete() {
        synchronized (this.board.getStat()) {
            return this.board.getStat().isAllPixelPainted() && this.countMistakes() == 0;
        }
    }

    public void paintPixel(final int pixelX, final int pixelY, final int colorIndex) {
        final Board.BoardPixel boardPixel = this.board.getContent().get(pixelX, pixelY);
        // Read before the write so updateStats can compare the old color with the new state.
        final int previousColorIndex = boardPixel.getUserColorIndex();
        synchronized (this.board.getStat()) {
            // updateNonZeroCount reads the pixel's old user color and overwritten flag, so both
            // updates must run before the setters below.
            updateMistakeIndexes(pixelX, pixelY, colorIndex);
            updateNonZeroCount(pixelX, pixelY, colorIndex);
            boardPixel.setUserColorIndex(colorIndex);
            boardPixel.setOverwritten(true);
        }
        refreshPreview(pixelX, pixelY);
        if (this.recordHistory) {
            this.recordChange(pixelX, pixelY, colorIndex);
        }
        updateStats(boardPixel, previousColorIndex);
        // checkCompletion runs after the change is recorded, so a save it starts includes this
        // pixel.
        checkCompletion();
        final Iterator<BoardChangeListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBoardChanged(this.board);
        }
    }

    public abstract void checkCompletion();

    /**
     * Adjusts the colored count from the pixel's state before the write. With origin 3: painting 3
     * on an untouched pixel adds 1, painting 3 on a pixel already holding 3 adds nothing, and
     * painting 5 over a held 3 subtracts 1.
     */
    public final void updateNonZeroCount(final int pixelX, final int pixelY, final int colorIndex) {
        final Board.BoardPixel boardPixel = this.board.getContent().get(pixelX, pixelY);
        if (boardPixel.getOriginColorIndex() != 0) {
            // Mutually exclusive.
            // i.e. skip increase if colored before.
            if (!boardPixel.isOverwritten() || boardPixel.getUserColorIndex() != boardPixel.getOriginColorIndex()) {
                if (boardPixel.getOriginColorIndex() == colorIndex) {
                    this.board.getStat().incNonZeroPixelsColored(1);
                }
            }
            // i.e. decrease if a correctly colored pixel is painted over with another color.
            if (boardPixel.isOverwritten()) {
                if (boardPixel.getOriginColorIndex() == boardPixel.getUserColorIndex() && boardPixel.getOriginColorIndex() != colorIndex) {
                    this.board.getStat().incNonZeroPixelsColored(-1);
                }
            }
        }
    }

    /**
     * Checks every stored pair for this pixel. A correct new color blanks the pair to -1,-1;
     * otherwise its slot is noted so no duplicate pair is added.
     */
    public final void updateMistakeIndexes(final int pixelX, final int pixelY, final int colorIndex) {
        final Board.BoardPixel boardPixel = this.board.getContent().get(pixelX, pixelY);
        int containsIndex = -1;
        for (int i = 0; i < this.board.getStat().getMistakeIndexes().length / 2; i++) {
            if (this.board.getStat().getMistakeIndexes()[i * 2] == pixelX && this.board.getStat().getMistakeIndexes()[i * 2 + 1] == pixelY) {
                if (boardPixel.getOriginColorIndex() != colorIndex) {
                    containsIndex = i;
                } else {
                    this.board.getStat().getMistakeIndexes()[i * 2] = -1;
                    this.board.getStat().getMistakeIndexes()[i * 2 + 1] = -1;
                }
            }
        }
        // Painting 0 adds no new pair. An existing pair for a pixel with a nonzero origin is kept,
        // since 0 differs from that origin.
        if (colorIndex != 0) {
            if (boardPixel.getOriginColorIndex() != colorIndex && containsIndex == -1) {
                // Grows the array by two and writes x then y into the new last pair, so [4,7]
                // becomes [4,7,x,y].
                this.board.getStat().setMistakeIndexes(Arrays.copyOf(this.board.getStat().getMistakeIndexes(), this.board.getStat().getMistakeIndexes().length + 2));
                this.board.getStat().getMistakeIndexes()[this.board.getStat().getMistakeIndexes().length - 2] = pixelX;
                this.board.getStat().getMistakeIndexes()[this.board.getStat().getMistakeIndexes().length - 1] = pixelY;
            }
        }
    }
    public abstract void save(final FullBoardEditor.SaveCallback saveCallback);

    public abstract void recalculateStats();
}
