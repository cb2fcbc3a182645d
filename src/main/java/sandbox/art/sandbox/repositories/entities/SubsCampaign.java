package sandbox.art.sandbox.repositories.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription promotion from the device state: whether it is on, the time it runs (epoch
 * milliseconds; 0 leaves that end open) and the pictures its offer screen shows.
 */
public class SubsCampaign {
    private boolean enabled;
    private long startTime;
    private long endTime;
    private List<OfferGallery> galleries = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActual(long now) {
        return (startTime == 0 || now >= startTime) && (endTime == 0 || now < endTime);
    }

    public boolean canBeUsedNow() {
        return isEnabled() && isActual(System.currentTimeMillis());
    }

    public List<OfferGallery> getGalleries() {
        return galleries;
    }

    public static class OfferGallery {
        public String previewUrl;
        public String animationUrl;
    }
}
