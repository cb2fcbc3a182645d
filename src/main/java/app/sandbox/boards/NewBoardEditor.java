/*
 * Full-board editor that always starts in editing mode, so previews and stats are prepared on
 * construction. Its paintPixel matches the base version except that it never updates mistake
 * positions.
 */
package app.sandbox.boards;

import app.boards.RecordStore;

import java.util.Iterator;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

public final class NewBoardEditor extends FullBoardEditor {
    public NewBoardEditor(final Board board, final BoardsRepository boardsRepository, final RecordStore recordStore) {
        super(board, boardsRepository, recordStore, false);
    }

    @Override
    public void paintPixel(final int x, final int y, final int colorIndex) {
        final Board.BoardPixel pixelReference = this.board.getContent().get(x, y);
        final int previousColorIndex = pixelReference.getUserColorIndex();
        // Without updateMistakeIndexes, wrong pixels painted here enter the mistake list only when
        // recalculateStats rebuilds it.
        synchronized (this.board.getStat()) {
            this.updateNonZeroCount(x, y, colorIndex);
            pixelReference.setUserColorIndex(colorIndex);
            pixelReference.setOverwritten(true);
        }
        this.refreshPreview(x, y);
        if (this.recordHistory) {
            this.recordChange(x, y, colorIndex);
        }
        this.updateStats(pixelReference, previousColorIndex);
        this.checkCompletion();
        final Iterator<BoardChangeListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBoardChanged(this.board);
        }
    }
}
