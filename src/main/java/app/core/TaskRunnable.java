package app.core;

import app.callbacks.BoardFiller;
import app.game.NumberCell;

/**
 * Background loop of the auto-draw filler (kind 3, its secondary task): the cells the primary
 * task has painted are committed to the board's history one by one, and the board is checked for
 * completion after each. It runs until the fill stops and nothing painted is left.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        BoardFiller filler = (BoardFiller) target;
        while (filler.processing || !filler.paintedPixels.isEmpty()) {
            NumberCell cell = filler.paintedPixels.poll();
            if (cell == null) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            // busy keeps the painter from ending the fill while a cell is still being committed.
            filler.busy = true;
            try {
                if (filler.boardStore.recordHistory) {
                    filler.boardStore.recordChange(cell.x, cell.y, cell.value);
                }
                filler.boardStore.checkCompletion();
            } finally {
                filler.busy = false;
            }
        }
    }
}
