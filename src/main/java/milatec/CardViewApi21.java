/*
 * Implements the card delegate by setting a CardDrawable as the card's background and keeping
 * elevation on the view itself. The drawable, stored in the holder's a field, holds the radius,
 * the max elevation and the compat-padding and corner-overlap flags. Setters update it only when a
 * value changes, then recompute its bounds and redraw. Padding is zero unless compat padding is
 * on; otherwise it comes from the ShadowCardDrawable padding formulas applied to the max elevation
 * and radius.
 */
package milatec;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.m0_2;

public final class CardViewApi21 implements CardViewDelegate {
    @Override
    public final void initialize(CardView.a holder, Context context, ColorStateList backgroundColor,
                                 float radius, float elevation, float maxElevation) {
        // The drawable holds only the radius and color; elevation is set on the view below.
        final CardDrawable cardDrawable = new CardDrawable(radius, backgroundColor);
        holder.a = cardDrawable;
        holder.this$0.setBackgroundDrawable(cardDrawable);
        CardView view = holder.this$0;
        m0_2.n(view);
        view.setElevation(elevation);
        // setMaxElevation copies the view's two flags into the drawable and then computes padding,
        // so initialize ends with padding set.
        setMaxElevation(holder, maxElevation);
    }

    @Override
    public final void initStatic() {

    }

    @Override
    public final void setRadius(CardView.a holder, float radius) {
        CardDrawable cardDrawable = (CardDrawable) holder.a;
        // An exact float compare: an equal radius skips the bounds update and the redraw.
        if (radius != cardDrawable.radius) {
            cardDrawable.radius = radius;
            cardDrawable.updateBounds(null);
            cardDrawable.invalidateSelf();
        }
    }

    @Override
    public final float getRadius(CardView.a holder) {
        return ((CardDrawable) holder.a).radius;
    }

    @Override
    public final void setElevation(CardView.a holder, float elevation) {
        // Elevation is kept on the view, not in the drawable.
        holder.this$0.setElevation(elevation);
    }

    @Override
    public final float getElevation(CardView.a holder) {
        return holder.this$0.getElevation();
    }

    @Override
    public final void setMaxElevation(CardView.a holder, float maxElevation) {
        CardDrawable cardDrawable = (CardDrawable) holder.a;
        boolean useCompatPadding = holder.this$0.getUseCompatPadding();
        boolean preventCornerOverlap = holder.this$0.getPreventCornerOverlap();
        // A change to any of the three values triggers one bounds update and one redraw;
        // updatePadding runs either way.
        if (maxElevation != cardDrawable.maxElevation || cardDrawable.useCompatPadding != useCompatPadding
                || cardDrawable.preventCornerOverlap != preventCornerOverlap) {
            cardDrawable.maxElevation = maxElevation;
            cardDrawable.useCompatPadding = useCompatPadding;
            cardDrawable.preventCornerOverlap = preventCornerOverlap;
            cardDrawable.updateBounds(null);
            cardDrawable.invalidateSelf();
        }
        updatePadding(holder);
    }

    @Override
    public final float getMaxElevation(CardView.a holder) {
        return ((CardDrawable) holder.a).maxElevation;
    }

    @Override
    public final float getMinWidth(CardView.a holder) {
        // The minimum size covers just the two corners, so a radius of 8 gives a minimum of 16 for
        // both width and height.
        return getRadius(holder) * 2.0F;
    }

    @Override
    public final float getMinHeight(CardView.a holder) {
        return getRadius(holder) * 2.0F;
    }

    @Override
    public final void updatePadding(CardView.a holder) {

        // Without compat padding, all four sides are set to zero.
        if (!holder.this$0.getUseCompatPadding()) {
            holder.a(0, 0, 0, 0);
            return;
        }
        float elevation = this.getMaxElevation(holder);
        float radius = this.getRadius(holder);
        // Both paddings are rounded up, for example 3.2 becomes 4, so the content gets at least
        // the computed space.
        int hPadding = (int) Math.ceil((double) ShadowCardDrawable.calculateHorizontalPadding(elevation, radius, holder.this$0.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil((double) ShadowCardDrawable.calculateVerticalPadding(elevation, radius, holder.this$0.getPreventCornerOverlap()));
        holder.a(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public final void onCompatPaddingChanged(CardView.a holder) {
        // Both flag callbacks reuse setMaxElevation with the current value, which re-reads both
        // flags from the view and refreshes the padding.
        this.setMaxElevation(holder, this.getMaxElevation(holder));
    }

    @Override
    public final void onPreventCornerOverlapChanged(CardView.a holder) {
        this.setMaxElevation(holder, this.getMaxElevation(holder));
    }

    @Override
    public final void setBackgroundColor(CardView.a holder, ColorStateList color) {
        CardDrawable cardDrawable = (CardDrawable) holder.a;
        // A color change needs no bounds update, only a redraw.
        cardDrawable.setColor(color);
        cardDrawable.invalidateSelf();
    }

    @Override
    public final ColorStateList getBackgroundColor(CardView.a holder) {
        return ((CardDrawable) holder.a).backgroundColor;
    }
}
