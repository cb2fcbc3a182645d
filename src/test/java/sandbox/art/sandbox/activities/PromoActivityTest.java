package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.SUN;
import static sandbox.art.sandbox.StandInBackend.await;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.boards.AppServices;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.api.models.DeviceStateModel;

/** The subscription campaign's banner on the main screen and the promo screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A device state with a running campaign (as fetched a moment ago) gives an unpaid account the
     * banner; a tap opens the campaign's screen, which with no store stays unpaid.
     */
    @Test
    public void theBannerOpensThePromoScreenWhichStaysUnpaid() throws Exception {
        String picture = backend.server.baseUrl() + "files/boards/" + SUN + "/color.png";
        AppServices.getCacheStore(RuntimeEnvironment.getApplication()).deviceState = new Gson().fromJson(
                "{features:{subsCampaign:{enabled:true,galleries:[{previewUrl:'" + picture + "',animationUrl:'" + picture + "'}],"
                + "offer:{tier_1:{bundleReplacement:{original:'subs.year',replacement:'subs.year.promo'}},"
                + "tier_2:{bundleReplacement:{original:'subs.month',replacement:'subs.month.promo'}}}}}}",
                DeviceStateModel.class);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        await(() -> main.promoBanner.panelHolder != null);
        main.promoBanner.panelHolder.panelRootLayout.contentView.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), opened.getComponent().getClassName());
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, opened).setup().get();
        // No store: no tier gets a product to buy, and a restore finds no subscription.
        promo.binding.restoreButton.performClick();
        await(() -> promo.getString(R.string.in_app_progress_restore_no_active_sub)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(promo.binding.tier1Button.hasOnClickListeners());
        assertFalse(promo.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertFalse(AppServices.getAssetStore(main).getSavedAccount().isSubscriptionActive());
    }
}
