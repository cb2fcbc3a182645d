package app.animation.fragments;

import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.user_events.entety.ChannelType;

/**
 * A paid board of the feed ("flower" on the stand-in server) in the colouring screen: a touch on a
 * locked board opens the purchase screen instead of colouring.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidBoardLockTest extends GameScreenHost {

    @Test
    public void aPaidBoardStaysLockedForAnUnpaidAccount() throws Exception {
        main.openBoardById(FLOWER, ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        Board board = fragment.boardService.board;

        // "flower" row 0: cell 2 is numbered 1, the colour the screen selects first.
        tap(fragment, 2, 0);
        idle(0);

        assertEquals(0, board.getContent().get(2, 0).getUserColorIndex());
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), purchase.getComponent().getClassName());

        // The purchase screen closed unpaid: the locked board closes too, uncoloured.
        shadowOf(main).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        waitFor(() -> main.getColoringFragment() == null);
        assertEquals(0, board.getContent().get(2, 0).getUserColorIndex());
    }

    @Test
    public void aPaidBoardOpensForASubscribedAccount() throws Exception {
        StandInBackend.subscribeSavedAccount();
        main.openBoardById(FLOWER, ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        Board board = fragment.boardService.board;

        tap(fragment, 2, 0);
        idle(0);

        assertEquals(1, board.getContent().get(2, 0).getUserColorIndex());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
