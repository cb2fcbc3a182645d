package promo;

import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.GameScreenHost;
import app.boards.AppServices;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.user_events.entety.ChannelType;

/** The subscription offer's buy button on a paid board ("flower" on the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class OfferButtonPresenterTest extends GameScreenHost {

    /** A device state, as fetched a moment ago, whose offer comes on "put_pixel". */
    @Override
    protected void beforeMainScreen() {
        AppServices.getCacheStore(RuntimeEnvironment.getApplication()).deviceState = new Gson().fromJson(
                "{features:{unlimitedAccessOffer:{trigger:'put_pixel',actionButton:{text:{en:'GO UNLIMITED'},"
                + "backgroundColor:{normal:'#FB2C49',active:'#C01030'}}}}}", DeviceStateModel.class);
    }

    @Test
    public void thePutPixelOfferShowsABuyButtonThatOpensThePurchaseScreen() throws Exception {
        main.openBoardById(FLOWER, ChannelType.FEED, null, false, false, false);
        BaseGameFragment fragment = openedScreen();
        Button buy = fragment.getView().findViewById(R.id.button_buy);

        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("GO UNLIMITED", buy.getText().toString());
        buy.performClick();

        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(FLOWER, purchase.getStringExtra("target_board_id"));
    }
}
