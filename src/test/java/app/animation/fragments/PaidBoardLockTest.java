package app.animation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.boards.AppServices;
import app.boards.DeviceStateRepository;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.api.models.DeviceStateModel;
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
        main.openBoardById("flower", ChannelType.FEED, null, false, false, false);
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
        main.openBoardById("flower", ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        Board board = fragment.boardService.board;

        tap(fragment, 2, 0);
        idle(0);

        assertEquals(1, board.getContent().get(2, 0).getUserColorIndex());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A device state whose subscription offer comes on "put_pixel": the paid board shows the offer's
     * buy button (its text from the state), which opens the purchase screen for that board.
     */
    @Test
    public void thePutPixelOfferShowsABuyButtonThatOpensThePurchaseScreen() throws Exception {
        DeviceStateRepository deviceState = AppServices.getCacheStore(main);
        waitFor(() -> deviceState.deviceState != null);
        deviceState.deviceState = new Gson().fromJson("{features:{unlimitedAccessOffer:{trigger:'put_pixel',"
                + "actionButton:{text:{en:'GO UNLIMITED'},backgroundColor:{normal:'#FB2C49',active:'#C01030'}}}}}",
                DeviceStateModel.class);
        main.openBoardById("flower", ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        Button buy = fragment.getView().findViewById(R.id.button_buy);

        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("GO UNLIMITED", buy.getText().toString());
        buy.performClick();

        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("flower", purchase.getStringExtra("target_board_id"));
    }
}
