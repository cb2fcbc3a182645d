/*
 * Promo banner callback holding a main screen activity and a kind selector, and declaring nothing
 * beyond its constructor.
 */
package app.callbacks;

import promo.PromoBannerController;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainScreenListener implements PromoBannerController.PromoCallback {

    public final int kind;
    public final MainScreenActivity activity;

    public MainScreenListener(MainScreenActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
