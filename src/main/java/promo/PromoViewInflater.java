/*
 * Receives the chosen campaign on the main thread and builds the banner panel from the
 * promo_subscription layout. It looks up each required child view in turn and builds
 * PromoInnerLayoutBinding and then PromoSubscriptionBinding from them. It then inserts the panel
 * into the container right after the anchor view and posts showPanel() to run later. If a banner
 * already exists, the campaign is ignored; if a required view is absent, a NullPointerException
 * names that view's resource.
 */
package promo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import databinding.PromoInnerLayoutBinding;
import databinding.PromoSubscriptionBinding;

import io.reactivex.functions.Consumer;

import logging.Logger;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;
import sandbox.art.sandbox.views.DraggingPanel;

import text.TextSizeUtils;

public final class PromoViewInflater implements Consumer
{
    public final PromoBannerController owner;

    public PromoViewInflater(PromoBannerController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void accept(Object o)
    {
        SubsCampaign result = (SubsCampaign) o;
        Logger.tag("PROMO_BANNER").e("[5] Result: " + result + " " + Thread.currentThread().getName());
        // Skipping when panelHolder exists keeps a single panel and leaves the earlier campaign in
        // place.
        if (owner.panelHolder == null)
        {
            owner.campaign = result;
            // Inflated without attaching, so that the panel can be inserted at a chosen index
            // below.
            View panelView = owner.inflater.inflate(R.layout.promo_subscription, owner.container, false);
            // Holds the outer id to report; it stays inner_layout unless a later outer check sets
            // its own id and breaks out.
            int missingId = R.id.inner_layout;
            View innerView = TextSizeUtils.findChildViewById(panelView, R.id.inner_layout);
            // The labeled block lets a failed outer lookup jump straight to the final throw with
            // missingId already set.
            missing:
            {
                if (innerView != null)
                {
                    // innerMissingId is advanced before each inner lookup, so when the nested
                    // checks fall through it names the first inner view not found. Example: if the
                    // animation and background are found but the slider is absent, it holds
                    // promo_slider.
                    int innerMissingId = R.id.promo_animation;
                    SimpleDraweeView promoAnimation = (SimpleDraweeView) TextSizeUtils.findChildViewById(innerView, R.id.promo_animation);
                    if (promoAnimation != null)
                    {
                        innerMissingId = R.id.promo_background;
                        View promoBackground = TextSizeUtils.findChildViewById(innerView, R.id.promo_background);
                        if (promoBackground != null)
                        {
                            innerMissingId = R.id.promo_slider;
                            if (TextSizeUtils.findChildViewById(innerView, R.id.promo_slider) != null)
                            {
                                innerMissingId = R.id.promo_timer;
                                TextView promoTimer = (TextView) TextSizeUtils.findChildViewById(innerView, R.id.promo_timer);
                                if (promoTimer != null)
                                {
                                    innerMissingId = R.id.promo_title;
                                    TextView promoTitle = (TextView) TextSizeUtils.findChildViewById(innerView, R.id.promo_title);
                                    if (promoTitle != null)
                                    {
                                        ConstraintLayout innerLayout = (ConstraintLayout) innerView;
                                        PromoInnerLayoutBinding innerBinding = new PromoInnerLayoutBinding(promoAnimation, promoBackground, promoTimer, promoTitle);
                                        LinearLayout movingArea = (LinearLayout) TextSizeUtils.findChildViewById(panelView, R.id.panel_moving_area);
                                        if (movingArea != null)
                                        {
                                            if ((LinearLayout) TextSizeUtils.findChildViewById(panelView, R.id.panel_root_layout) != null)
                                            {
                                                DraggingPanel panel = (DraggingPanel) panelView;
                                                // The panel is stored as both the root layout and
                                                // the dragging panel of the binding.
                                                owner.panelHolder = new PromoSubscriptionBinding(panel, innerBinding, movingArea, panel);
                                                // The panel goes directly after the anchor view in
                                                // the container's child order, so it is drawn above
                                                // the anchor. Example: an anchor at index 2 puts the
                                                // panel at index 3.
                                                int targetIndex = owner.container.indexOfChild(owner.anchorView);
                                                if (targetIndex != -1) {
                                                    owner.container.addView(panel, targetIndex + 1);
                                                }

                                                // When the anchor is absent, the panel is neither
                                                // added nor shown, yet panelHolder stays set, so
                                                // load() does nothing until release() clears it.
                                                if (targetIndex != -1) {
                                                    // Posting defers showPanel() to the panel's message
                                                    // queue until after this call returns, which is why
                                                    // showPanel() checks panelHolder again.
                                                    owner.panelHolder.panelRootLayout.post(owner::showPanel);
                                                }
                                                return;
                                            }
                                            missingId = R.id.panel_root_layout;
                                            break missing;
                                        }
                                        missingId = R.id.panel_moving_area;
                                        break missing;
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when innerView exists but one of its required children does
                    // not.
                    throw new NullPointerException("Missing required view with ID: "
                            .concat(innerView.getResources().getResourceName(innerMissingId)));
                }
            }
            // Reached when inner_layout itself is missing or when an outer view check broke out of
            // the labeled block.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(panelView.getResources().getResourceName(missingId)));
        }
    }
}
