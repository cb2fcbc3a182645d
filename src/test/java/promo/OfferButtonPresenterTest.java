package promo;

import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.GameScreenHost;
import app.boards.AppServices;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.repositories.BoardsRepository;

/** The subscription offer's buy button on a paid board ("flower" on the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class OfferButtonPresenterTest extends GameScreenHost {

    /**
     * JUnit needs a rule field to be public; the hook reads the running test's name from it.
     */
    @Rule
    public final TestName test = new TestName();

    /** The stand-in serves an offer that comes on "put_pixel". */
    @Override
    protected void beforeMainScreen() {
        // Gson's JsonParser is lenient, so the unquoted keys and single-quoted strings parse.
        backend.server.deviceState.getAsJsonObject("features").add("unlimitedAccessOffer", JsonParser.parseString(
                "{trigger:'put_pixel',actionButton:{text:{en:'GO UNLIMITED'},"
                + "backgroundColor:{normal:'#FB2C49',active:'#C01030'}}}"));
        // One test has its button in German only, with no colours.
        if (test.getMethodName().equals("anOfferInAnotherLanguageWithoutColoursGetsTheFixedLabelAndTheDefaultRed")) {
            // The whole actionButton is replaced, so its text has only "de" and backgroundColor is
            // empty.
            backend.server.deviceState.getAsJsonObject("features").getAsJsonObject("unlimitedAccessOffer").add(
                    "actionButton", JsonParser.parseString("{text:{de:'JETZT UNBEGRENZT'},backgroundColor:{}}"));
        }
    }

    @Test
    public void thePutPixelOfferKeepsThePaidBoardUncolouredBehindItsBuyButton() throws Exception {
        // The feed is page 1 of the main pager.
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        // Waits until the app has taken in the put_pixel trigger and the flower card is bound; a
        // click before that would open the board without the offer.
        waitFor(() -> AppServices.getCacheStore(RuntimeEnvironment.getApplication()).isPutPixelTrigger()
                && feed.findViewHolderById(FLOWER) != null);
        feed.findViewHolderById(FLOWER).itemView.performClick();
        BaseGameFragment fragment = openedScreen();
        Button buy = fragment.getView().findViewById(R.id.button_buy);

        // The buy button has faded in; a tap on a cell colours nothing and makes the button pulse.
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Alpha of exactly 1 means the fade-in has finished.
        assertEquals(1f, buy.getAlpha(), 0f);
        assertEquals("GO UNLIMITED", buy.getText().toString());
        tap(fragment, 2, 0);
        idle(0);
        // A colour index of 0 means the tapped cell stayed uncoloured.
        assertEquals(0, fragment.boardService.board.getContent().get(2, 0).getUserColorIndex());
        // The visible waves view is the button's pulse.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.button_buy_waves).getVisibility());

        buy.performClick();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase intent names the board it was opened for.
        assertEquals(FLOWER, purchase.getStringExtra("target_board_id"));

        // The purchase screen closed unpaid: nothing is coloured, nor saved when the board closes.
        shadowOf(main).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        // After the cancelled result, a second tap still colours nothing.
        tap(fragment, 2, 0);
        idle(0);
        assertEquals(0, fragment.boardService.board.getContent().get(2, 0).getUserColorIndex());
        fragment.getView().findViewById(R.id.back_button).performClick();
        // Waits for the colouring screen to close before reading the saved board from its
        // directory.
        waitFor(() -> main.getColoringFragment() == null);
        BoardsRepository stored = AppServices.getBoardsRepository(RuntimeEnvironment.getApplication());
        assertEquals(0, stored.loadBoard(stored.getBoardDir(FLOWER)).getContent().get(2, 0).getUserColorIndex());
    }

    @Test
    public void anOfferInAnotherLanguageWithoutColoursGetsTheFixedLabelAndTheDefaultRed() throws Exception {
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        waitFor(() -> AppServices.getCacheStore(RuntimeEnvironment.getApplication()).getUnlimitedAccessOffer() != null
                && feed.findViewHolderById(FLOWER) != null);
        feed.findViewHolderById(FLOWER).itemView.performClick();
        Button buy = openedScreen().getView().findViewById(R.id.button_buy);

        assertEquals(View.VISIBLE, buy.getVisibility());
        // With no English text, the label falls back to this fixed one.
        assertEquals("SANDBOX UNLIMITED", buy.getText().toString());
        // The empty colours fall back to the same red that the other test's offer sets as its
        // normal colour.
        assertEquals(Color.parseColor("#FB2C49"),
                ((GradientDrawable) buy.getBackground()).getColor().getDefaultColor());
    }
}
