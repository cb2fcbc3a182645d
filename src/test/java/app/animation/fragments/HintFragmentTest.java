package app.animation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.boards3.GamesPagerFragment;
import app.viewmodel.MainViewModel;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The hint screen as the feed's hints open it in the main screen: holding the auto-draw button
 * colours the board's cells with their own numbers, and letting go stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class HintFragmentTest extends GameScreenHost {

    private static void touch(HintFragment hint, int action) {
        long time = SystemClock.uptimeMillis();
        hint.autoDrawButton.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5, 5, 0));
    }

    /** Cells coloured with their own number; -1 when any cell has another colour. */
    private static int rightlyColoured(Board board) {
        int count = 0;
        Board.BoardContent content = board.getContent();
        for (int y = 0; y < content.getHeight(); y++) {
            for (int x = 0; x < content.getWidth(); x++) {
                Board.BoardPixel cell = content.get(x, y);
                if (cell.getUserColorIndex() != 0 && cell.getUserColorIndex() != cell.getOriginColorIndex()) {
                    return -1;
                }
                count += cell.getUserColorIndex() != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void holdingAutoDrawColoursCellsRightAndLettingGoStops() throws Exception {
        // The feed's hints come with the device state from the backend.
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        waitFor(() -> model.boards.getValue() != null);
        main.onHintSelected(0);
        idle(500);
        GamesPagerFragment pager = (GamesPagerFragment) main.getSupportFragmentManager().findFragmentByTag("HINTS");
        waitFor(() -> pager.getCurrentGame() != null && pager.getCurrentGame().paletteController.adapter != null);
        HintFragment hint = pager.getCurrentGame();
        Board board = hint.boardService.board;
        assertEquals(0, rightlyColoured(board));

        touch(hint, MotionEvent.ACTION_DOWN);
        waitFor(() -> rightlyColoured(board) > 0);
        touch(hint, MotionEvent.ACTION_UP);
        idle(500);
        int coloured = rightlyColoured(board);
        assertTrue(coloured < board.getStat().getNonZeroPixels());
        Thread.sleep(300);
        idle(1000);
        assertEquals(coloured, rightlyColoured(board));
    }
}
