/*
 * Holds this device's settings as a tree of nested value types: a palette, hint and suggestion
 * toggles, and feature blocks such as the subscription offer. Toggle is the shared on/off base
 * that Hints and FirstStartColoringOpen extend, and AccessOfferText is the shared by-language text
 * base of the offer buttons. Every type exposes only getters, so a caller walks the tree one level
 * at a time; for example, getFeatures().getGdpr().isEnabled() meets a null at whichever level was
 * not sent.
 */
package sandbox.art.sandbox.api.models;

import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.repositories.entities.SubsCampaign;

/**
 * What the server tells this device: the palette (a colour for each index), hints and "also like"
 * settings and the features that are on. Any part may be missing.
 */
public class DeviceStateModel {
    /**
     * A colour is tied to its index only by its position in this list; no index is stored beside
     * it.
     */
    private List<String> palette;
    private Hints hints;
    private AlsoLike alsoLike;
    private Features features;

    public List<String> getPalette() {
        return palette;
    }

    public Hints getHints() {
        return hints;
    }

    public AlsoLike getAlsoLike() {
        return alsoLike;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * enabled is a primitive boolean, so a Toggle whose value was never set reads as false.
     */
    public static class Toggle {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Hints has its own enabled flag through Toggle plus a separate fastForward toggle, so the two
     * are held independently.
     */
    public static class Hints extends Toggle {
        private Toggle fastForward;

        public Toggle getFastForward() {
            return fastForward;
        }
    }

    public static class AlsoLike {
        private Toggle coloring;

        public Toggle getColoring() {
            return coloring;
        }
    }

    /**
     * Each feature is its own nested object; subsCampaign reuses the SubsCampaign entity type
     * instead of a type declared in this file.
     */
    public static class Features {
        private UnlimitedAccessOffer unlimitedAccessOffer;
        private SubsCampaign subsCampaign;
        private Toggle gdpr;
        private TimelapseTitles timelapseTitles;
        private FirstStartColoringOpen firstStartColoringOpen;

        public UnlimitedAccessOffer getUnlimitedAccessOffer() {
            return unlimitedAccessOffer;
        }

        public SubsCampaign getSubsCampaign() {
            return subsCampaign;
        }

        public Toggle getGdpr() {
            return gdpr;
        }

        public TimelapseTitles getTimelapseTitles() {
            return timelapseTitles;
        }

        public FirstStartColoringOpen getFirstStartColoringOpen() {
            return firstStartColoringOpen;
        }
    }

    /** The title image put over exported time-lapse videos. */
    public static class TimelapseTitles {
        private String url;
        /**
         * A boxed Boolean, unlike Toggle's primitive, so an unset value stays null and callers can
         * tell "not sent" from false.
         */
        private Boolean enabled;

        public String getUrl() {
            return url;
        }

        public Boolean getEnabled() {
            return enabled;
        }
    }

    /** A board to open for colouring at the first start. */
    public static class FirstStartColoringOpen extends Toggle {
        /**
         * Pairs the Toggle flag inherited from the parent with the id of the board it refers to.
         */
        private String boardId;

        public String getBoardId() {
            return boardId;
        }
    }

    /**
     * The subscription offer: the events that show it ("put_pixel", "first_coloring_finished"),
     * its button and the texts of its plans, each by language.
     */
    public static class UnlimitedAccessOffer {
        /**
         * A single trigger and a list of triggers are both held as sent; nothing in this class
         * merges them.
         */
        private String trigger;
        private List<String> triggers;
        private ActionButton actionButton;
        /**
         * The week, month and year buttons share AccessOfferButton, which adds nothing to
         * AccessOfferText.
         */
        private AccessOfferButton weekButton;
        private AccessOfferButton monthButton;
        private AccessOfferButton yearButton;
        /**
         * The week trial text has the same by-language map as the buttons but is typed as plain
         * text.
         */
        private AccessOfferText weekTrial;

        public String getTrigger() {
            return trigger;
        }

        public List<String> getTriggers() {
            return triggers;
        }

        public ActionButton getActionButton() {
            return actionButton;
        }

        public AccessOfferButton getWeekButton() {
            return weekButton;
        }

        public AccessOfferButton getMonthButton() {
            return monthButton;
        }

        public AccessOfferButton getYearButton() {
            return yearButton;
        }

        public AccessOfferText getWeekTrial() {
            return weekTrial;
        }
    }

    public static class AccessOfferText {
        /**
         * A caller looks up its language key here, and Map.get gives null when that language is
         * absent.
         */
        private Map<String, String> text;

        public Map<String, String> getText() {
            return text;
        }
    }

    public static class AccessOfferButton extends AccessOfferText {
    }

    /**
     * Of the offer texts, only ActionButton carries colours.
     */
    public static class ActionButton extends AccessOfferText {
        private BackgroundColor backgroundColor;

        public BackgroundColor getBackgroundColor() {
            return backgroundColor;
        }

        /** Colours as "#RRGGBB". */
        public static class BackgroundColor {
            /**
             * One colour for the button's normal state and one for its active state.
             */
            private String normal;
            private String active;

            public String getNormal() {
                return normal;
            }

            public String getActive() {
                return active;
            }
        }
    }
}
