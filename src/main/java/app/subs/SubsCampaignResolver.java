package app.subs;

import sandbox.art.sandbox.repositories.entities.SubsCampaign;

/**
 * Picks the subscription campaign to show: the device state's campaign, when it is on and has
 * pictures to show.
 */
public final class SubsCampaignResolver {

    /** Null when there is no campaign to show. */
    public SubsCampaign resolve(SubsCampaign campaign) {
        if (campaign == null || !campaign.isEnabled() || campaign.getGalleries().isEmpty()) {
            return null;
        }
        return campaign;
    }
}
