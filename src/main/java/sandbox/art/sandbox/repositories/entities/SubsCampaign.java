package sandbox.art.sandbox.repositories.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subscription promotion from the device state: whether it is on, the time it runs (epoch
 * milliseconds; 0 leaves that end open), the pictures its offer screen shows and the offer's two
 * tiers.
 */
public class SubsCampaign {
    private boolean enabled;
    private long startTime;
    private long endTime;
    private List<OfferGallery> galleries = new ArrayList<>();
    public Offer offer;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActual(long now) {
        return (startTime == 0 || now >= startTime) && (endTime == 0 || now < endTime);
    }

    public long getEndTime() {
        return endTime;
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

    public static class Offer {
        public Tier tier_1;
        public Tier tier_2;
    }

    /** A tier is bought as its replacement product, shown against the original product's price. */
    public static class Tier {
        public BundleReplacement bundleReplacement;
        public ActionButton actionButton;
        public Text helperText;
    }

    /** Store product ids. */
    public static class BundleReplacement {
        public String original;
        public String replacement;
    }

    public static class ActionButton {
        public Text title;
    }

    /** Texts by language code; "<price>" stands for a product's price. */
    public static class Text {
        public Map<String, String> text;
    }
}
