package app.animation.fragments;

import static sandbox.art.sandbox.StandInBackend.TREE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.boards3.BoardsListFragment;
import app.sandbox.boards.NewBoardEditor;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A secret board's feed card opens the secret screen (GameNavigationActivity.showSecretBoard):
 * once the card's transition and the board's fetch are done, its panels show and it has its
 * new-board editor, and a tap colours a cell, which the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoardFragmentTest extends GameScreenHost {

    /** Also checks what the screen draws (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecretBoardsCardOpensTheSecretScreenWithItsEditor() throws Exception {
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        waitFor(() -> feed.findViewHolderById(TREE) != null);
        // The stand-in lists no secret board: the feed's "tree" is marked as the server marks one.
        feed.adapter.findBoard(TREE).addProperty(Board.Property.SECRET);
        feed.findViewHolderById(TREE).itemView.performClick();

        idle(0);
        GameBoardFragment fragment = (GameBoardFragment) main.getColoringFragment();
        // The secret screen has no palette: it is ready once its editor is set.
        waitFor(() -> fragment.boardService != null);
        idle(500);
        assertTrue(fragment.boardService instanceof NewBoardEditor);
        assertEquals(1f, fragment.controlsLayout.getAlpha(), 0f);
        // No palette: the screen's controller picks the colour a tap paints, the first one left.
        tap(fragment, 3, 0);
        assertEquals(1, fragment.boardService.board.getContent().get(3, 0).getUserColorIndex());
        assertShows(fragment.boardService.board.getPalette().get(1).getColorInt(), drawnCell(drawn(), fragment, 3, 0));
    }
}
