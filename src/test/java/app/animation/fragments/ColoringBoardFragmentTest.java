package app.animation.fragments;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import app.boards.AppServices;
import app.ui.FileUtils2;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.user_events.entety.ChannelType;

/**
 * The colouring screen as the main screen opens it: a board from the backend, coloured through
 * the screen's game view, which draws it, its progress saved when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ColoringBoardFragmentTest extends GameScreenHost {

    /** Also checks what the screen draws (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellsColouredOnTheScreenShowTheirColourAndAreSavedWhenTheScreenCloses() throws Exception {
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        waitFor(() -> feed.findViewHolderById(HEART) != null);
        feed.findViewHolderById(HEART).itemView.performClick();
        BaseGameFragment fragment = openedScreen();
        Board board = fragment.boardService.board;
        // "heart" row 4 is numbered 1 throughout, the colour the screen selects first.
        tap(fragment, 3, 4);
        tap(fragment, 4, 4);
        assertEquals(1, board.getContent().get(3, 4).getUserColorIndex());

        Bitmap drawn = drawn();
        int colour = board.getPalette().get(1).getColorInt();
        assertShows(colour, drawnCell(drawn, fragment, 3, 4));
        assertShows(colour, drawnCell(drawn, fragment, 4, 4));
        assertNotEquals(drawnCell(drawn, fragment, 3, 4), drawnCell(drawn, fragment, 5, 4));
        // Sharp cells: a pixel just inside the coloured cell's edge with an uncoloured one is
        // the cell's own colour, as in its middle.
        float pixel = 1.5f / fragment.gameView.controller.state.focusY;
        assertEquals(drawnCell(drawn, fragment, 4, 4), drawnAt(drawn, fragment, 5 - pixel, 4.5f));

        main.onBackPressed();
        // Read through the app's repository, whose lock keeps a read off a save still writing.
        BoardsRepository stored = AppServices.getBoardsRepository(RuntimeEnvironment.getApplication());
        waitFor(() -> main.getColoringFragment() == null
                && stored.loadBoard(stored.getBoardDir(HEART)).getContent().get(4, 4).getUserColorIndex() == 1);
    }

    /** Taps every cell numbered colorIndex with the colour the screen has selected. */
    private static void colourAll(BaseGameFragment fragment, int colorIndex) {
        Board.BoardContent content = fragment.boardService.board.getContent();
        for (int y = 0; y < content.getHeight(); y++) {
            for (int x = 0; x < content.getWidth(); x++) {
                if (content.get(x, y).getOriginColorIndex() == colorIndex) {
                    tap(fragment, x, y);
                }
            }
        }
    }

    /** Opens "heart" from the feed and colours all of it: its first colour, then its second, picked on its swatch. */
    private BaseGameFragment finishHeart() throws Exception {
        main.openBoardById(HEART, ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        colourAll(fragment, 1);
        idle(100);
        fragment.paletteView.findViewHolderForAdapterPosition(2).itemView.performClick();
        colourAll(fragment, 2);
        return fragment;
    }

    @Test
    public void theLastCellColouredSavesTheFinishedBoardWhileTheScreenStaysOpen() throws Exception {
        BaseGameFragment fragment = finishHeart();
        assertTrue(fragment.boardService.isComplete());

        BoardsRepository stored = AppServices.getBoardsRepository(RuntimeEnvironment.getApplication());
        waitFor(() -> stored.loadBoard(stored.getBoardDir(HEART)).getContent().toFlattened()
                .equals(fragment.boardService.board.getContent().toFlattened()));
        assertSame(fragment, main.getColoringFragment());
    }

    @Test
    public void aFinishedBoardReopenedListsBoardsLikeItBelowAndOneTappedThereOpens() throws Exception {
        BaseGameFragment first = finishHeart();
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);

        idle(500);
        main.openBoardById(HEART, ChannelType.FEED, null, false, false, false);
        ColoringBoardFragment fragment = openedScreen();
        // "flower" shares the tag "love" with "heart".
        waitFor(() -> fragment.alsoLikeAdapter != null && fragment.alsoLikeAdapter.getItemCount() == 1
                && fragment.alsoLikeRecycler.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, fragment.alsoLikeLayout.getVisibility());
        assertEquals(FLOWER, fragment.alsoLikeAdapter.boards.boards.get(0).getId());

        fragment.alsoLikeRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> main.getColoringFragment() != fragment && main.getColoringFragment() != null
                && FLOWER.equals(main.getColoringFragment().getArguments().getString("BOARD_ID")));
    }

    /**
     * The rate rule counts each finished board the screen opens: with two counted before, the
     * third asks for a review (Play's flow itself is outside) and the count starts again.
     */
    @Test
    public void reopeningAFinishedBoardIsTheThirdEventAndAsksForAReview() throws Exception {
        SharedPreferences rate = main.getSharedPreferences("Rate_Preference", 0);
        rate.edit().putInt("EVENTS_COUNT", 2).commit();
        BaseGameFragment fragment = finishHeart();
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);
        assertEquals(2, rate.getInt("EVENTS_COUNT", -1));

        main.openBoardById(HEART, ChannelType.FEED, null, false, false, false);
        openedScreen();
        waitFor(() -> rate.getLong("LAST_DATE_DIALOG_SHOWN", 0) > 0);
        assertEquals(0, rate.getInt("EVENTS_COUNT", -1));
    }

    /**
     * The app forgets a board it has stored, in this run and on disk, as if it had never come. The
     * feed stores its page's boards in order on another thread; the last one stored means none is
     * stored again after this.
     */
    private static void forgetStored(String boardId) throws Exception {
        BoardsRepository stored = AppServices.getBoardsRepository(RuntimeEnvironment.getApplication());
        waitFor(() -> new File(stored.getBoardDir(FLOWER), "meta.json").exists());
        stored.boards.remove(boardId);
        FileUtils2.deleteRecursively(stored.getBoardDir(boardId));
    }

    /** The record button shows while a board the device hasn't stored yet comes from the backend. */
    @Test
    public void theRecordButtonTappedWhileTheBoardLoadsLeavesTheScreenLoading() throws Exception {
        forgetStored(HEART);
        main.openBoardById(HEART, ChannelType.FEED, null, false, false, false);
        main.getSupportFragmentManager().executePendingTransactions();
        BaseGameFragment fragment = (BaseGameFragment) main.getColoringFragment();
        assertNull(fragment.boardService);
        fragment.requireView().findViewById(R.id.to_record_button).performClick();
        assertSame(fragment, openedScreen());
    }

    /** A board the device hasn't stored, with the backend out of reach: Reload asks the backend again. */
    @Test
    public void reloadAfterABoardFailedToComeAsksTheBackendAgain() throws Exception {
        forgetStored(HEART);
        backend.server.stop();
        main.openBoardById(HEART, ChannelType.FEED, null, false, false, false);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        waitFor(() -> !shown.isEmpty());
        int failures = shown.size();
        ((AlertDialog) shown.get(failures - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown.size() > failures && shown.get(shown.size() - 1).isShowing());
    }
}
