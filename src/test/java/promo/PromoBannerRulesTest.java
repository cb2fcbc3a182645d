/*
 * Checks three filters built with the "PROMO_BANNER" key. The account filter passes unless the
 * subscription is active. The time filter fails a time one minute ago but passes one sixteen
 * minutes ago and one a minute ahead. The campaign filter passes only an enabled campaign that has
 * started and has not ended.
 */
package promo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;

/** The filters of the promo banner's chain: who sees it, when, and for which campaign. */
@RunWith(RobolectricTestRunner.class)
public class PromoBannerRulesTest {

    @Test
    public void onlyAnUnpaidAccountGetsTheBanner() throws Exception {
        DeleteCollectionOperator accountFilter = new DeleteCollectionOperator("PROMO_BANNER");
        Account account = new Account();
        // A new Account with nothing set passes.
        assertTrue(accountFilter.test(account));
        // Paid only here, among the tests.
        account.setSubsribtionActive();
        assertFalse(accountFilter.test(account));
    }

    @Test
    public void theTimeFilterPassesOnlyAfterFifteenMinutes() throws Exception {
        CachedFileFetcher timeFilter = new CachedFileFetcher("PROMO_BANNER", 0);
        long now = System.currentTimeMillis();
        assertFalse(timeFilter.test(now - 60_000L));
        assertTrue(timeFilter.test(now - 16 * 60_000L));
        // A time in the future counts as long past.
        assertTrue(timeFilter.test(now + 60_000L));
    }

    @Test
    public void onlyAnEnabledCurrentCampaignIsShown() throws Exception {
        LargeFileFetcher campaignFilter = new LargeFileFetcher("PROMO_BANNER");
        long now = System.currentTimeMillis();
        Gson gson = new Gson();
        // An end time of 0 is not taken as already ended; Gson reads the unquoted keys leniently.
        assertTrue(campaignFilter.test(gson.fromJson("{enabled:true,startTime:" + (now - 1000) + ",endTime:0}", SubsCampaign.class)));
        // A disabled campaign fails even with no times set.
        assertFalse(campaignFilter.test(gson.fromJson("{enabled:false}", SubsCampaign.class)));
        // A campaign that ended a second ago fails even though it is enabled.
        assertFalse(campaignFilter.test(gson.fromJson("{enabled:true,endTime:" + (now - 1000) + "}", SubsCampaign.class)));
    }
}
