/*
 * Holds the promo banner panel's views as fields so callers skip view lookups; the inner layout's
 * views arrive already wrapped in their own nested binding.
 */
package databinding;

import android.widget.LinearLayout;

import sandbox.art.sandbox.views.DraggingPanel;

/**
 * The views of promo_subscription.xml, the promo banner panel.
 */
public final class PromoSubscriptionBinding {
    public final DraggingPanel rootView;
    /**
     * Inner views are reached through this nested binding, for example innerLayout.promoTimer.
     */
    public final PromoInnerLayoutBinding innerLayout;
    public final LinearLayout panelMovingArea;
    public final DraggingPanel panelRootLayout;

    public PromoSubscriptionBinding(DraggingPanel rootView, PromoInnerLayoutBinding innerLayout, LinearLayout panelMovingArea, DraggingPanel panelRootLayout) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
        this.panelMovingArea = panelMovingArea;
        this.panelRootLayout = panelRootLayout;
    }
}
