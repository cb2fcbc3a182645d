package databinding;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The views of the promo banner's inner layout (inner_layout of promo_subscription.xml) that the
 * banner fills.
 */
public final class PromoInnerLayoutBinding {
    public final SimpleDraweeView promoAnimation;
    public final View promoBackground;
    public final TextView promoTimer;
    public final TextView promoTitle;

    public PromoInnerLayoutBinding(SimpleDraweeView promoAnimation, View promoBackground, TextView promoTimer, TextView promoTitle) {
        this.promoAnimation = promoAnimation;
        this.promoBackground = promoBackground;
        this.promoTimer = promoTimer;
        this.promoTitle = promoTitle;
    }
}
