package app.animation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.boards3.GamesPagerFragment;
import app.viewmodel.MainViewModel;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The hint screen as the feed's hints open it in the main screen: Next pages to the next hint, and
 * holding the auto-draw button colours the board's cells with their own numbers, and letting go
 * stops it.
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

    /** The page the hints pager shows, once its board is loaded and bound to the palette. */
    private HintFragment shownHint(HintFragment before) throws Exception {
        idle(500);
        GamesPagerFragment pager = (GamesPagerFragment) main.getSupportFragmentManager().findFragmentByTag("HINTS");
        waitFor(() -> pager.getCurrentGame() != null && pager.getCurrentGame() != before
                && pager.getCurrentGame().paletteController.adapter != null);
        return pager.getCurrentGame();
    }

    /** Also checks what the screen draws (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextShowsTheSecondHintWhereHoldingAutoDrawColoursItsCellsOnTheScreen() throws Exception {
        // The feed's hints come with the device state from the backend.
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        waitFor(() -> model.boards.getValue() != null);
        main.onHintSelected(0);
        HintFragment first = shownHint(null);
        first.nextButton.performClick();
        HintFragment hint = shownHint(first);
        assertEquals(model.hints.getValue().getBoarIds().get(1), hint.board.getId());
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

        // The first cell coloured shows its colour.
        Bitmap drawn = drawn();
        Board.BoardContent content = board.getContent();
        for (int i = 0; ; i++) {
            Board.BoardPixel cell = content.get(i % content.getWidth(), i / content.getWidth());
            if (cell.getUserColorIndex() != 0) {
                int colour = board.getPalette().get(cell.getUserColorIndex()).getColorInt();
                assertShows(colour, drawnCell(drawn, hint, i % content.getWidth(), i / content.getWidth()));
                break;
            }
        }

        // The third hint opened from the feed's row shows its board.
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("HINTS") == null);
        idle(500);
        main.onHintSelected(2);
        HintFragment third = shownHint(null);
        assertEquals(model.hints.getValue().getBoarIds().get(2), third.board.getId());
        assertEquals(1f, third.gameView.getAlpha(), 0f);
    }
}
