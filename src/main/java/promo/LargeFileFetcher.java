/*
 * Holds one string used both as a log tag and as the argument to a large-file request. apply()
 * sends that request on the given API, and test() passes a campaign only when canBeUsedNow() is
 * true.
 */
package promo;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import logging.Logger;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;

public final class LargeFileFetcher implements Predicate, Function
{
    public final String tag;

    public LargeFileFetcher(String tag)
    {
        this.tag = tag;
    }

    @Override
    public final Object apply(Object o) throws Exception
    {
        return ((SandboxRestrictedAPI) o).getLargeFile(tag);
    }

    @Override
    public final boolean test(Object o) throws Exception
    {
        SubsCampaign campaign = (SubsCampaign) o;
        // The enabled and current-time checks are only logged; the canBeUsedNow() result alone
        // decides.
        Logger.tag(tag).e("[4] Campaign: " + campaign.isEnabled() + " " +
                campaign.isActual(System.currentTimeMillis()));
        return campaign.canBeUsedNow();
    }
}
