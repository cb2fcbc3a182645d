package app.core;

import app.callbacks.BoardFiller;
import app.game.NumberCell;
import app.sandbox.boards.BoardEditor;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Kind 3, the auto-draw filler's second task: while the fill runs, each painted cell is recorded
 * in the editor's history. When the fill stops, the editor checks for completion and its
 * listeners hear of the change on the main thread.
 */
public final class TaskRunnable implements Runnable {
    public final BoardFiller filler;
    public final int kind;

    public TaskRunnable(BoardFiller filler, int kind) {
        this.filler = filler;
        this.kind = kind;
    }

    @Override
    public void run() {
        BoardEditor editor = filler.boardStore;
        while (filler.processing || !filler.paintedPixels.isEmpty()) {
            NumberCell cell = filler.paintedPixels.poll();
            if (cell == null) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            filler.busy = true;
            if (editor.recordHistory) {
                editor.recordChange(cell.x, cell.y, cell.value);
            }
            filler.busy = false;
        }
        filler.mainHandler.post(() -> {
            editor.checkCompletion();
            Board board = editor.board;
            for (int i = 0; i < editor.listeners.size(); i++) {
                editor.listeners.get(i).onBoardChanged(board);
            }
        });
    }
}
