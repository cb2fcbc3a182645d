/*
 * Implements the card delegate by drawing both the card and its shadow with a ShadowCardDrawable
 * set as the view's background. Radius, elevation and max elevation live in that drawable, which
 * getShadowDrawable fetches from the holder. Setters that change geometry call updatePadding,
 * which copies the drawable's padding to the holder and raises the view's stored minimums when
 * getMinWidth or getMinHeight need more. The compat-padding callback does nothing.
 */
package milatec;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.cardview.widget.CardView;

public class CardViewBase implements CardViewDelegate {

    /**
     * Throws ClassCastException unless the holder's drawable is the ShadowCardDrawable that
     * initialize installed.
     */
    public static ShadowCardDrawable getShadowDrawable(CardSurface holder) {
        return (ShadowCardDrawable) ((CardView.a) holder).a;
    }

    @Override
    public final void initialize(CardView.a holder, Context context, ColorStateList backgroundColor,
                                 float radius, float elevation, float maxElevation) {
        final ShadowCardDrawable background = new ShadowCardDrawable(context.getResources(), backgroundColor, radius, elevation,
                maxElevation);
        // The corner-overlap flag is copied from the view before the drawable is installed and the
        // padding computed.
        background.preventCornerOverlap = holder.this$0.getPreventCornerOverlap();
        background.invalidateSelf();
        holder.a = background;
        holder.this$0.setBackgroundDrawable(background);
        updatePadding(holder);
    }

    @Override
    public void initStatic() {

    }

    @Override
    public final void setRadius(CardView.a holder, float radius) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // A negative radius is rejected; a radius of 0 is allowed.
        if (radius < 0.0F) {
            StringBuilder sb = new StringBuilder("Invalid radius ");
            sb.append(radius);
            sb.append(". Must be >= 0");
            throw new IllegalArgumentException(sb.toString());
        } else {
            // Rounds half up to a whole value: 4.4 becomes 4.0 and 4.5 becomes 5.0, because the
            // cast truncates after 0.5 is added.
            float ceiledRadius = (float) ((int) (radius + 0.5F));
            // An unchanged rounded radius skips marking the drawable dirty and the redraw, but
            // updatePadding below still runs.
            if (background.cornerRadius != ceiledRadius) {
                background.cornerRadius = ceiledRadius;
                background.dirty = true;
                background.invalidateSelf();
            }
            updatePadding(holder);
        }
    }

    @Override
    public final float getRadius(CardView.a holder) {
        return getShadowDrawable(holder).cornerRadius;
    }

    @Override
    public final void setElevation(CardView.a holder, float elevation) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // Keeps the current max elevation; unlike setMaxElevation, this does not recompute the
        // padding.
        background.updateShadow(elevation, background.maxElevation);
    }

    @Override
    public final float getElevation(CardView.a holder) {
        return getShadowDrawable(holder).elevation;
    }

    @Override
    public final void setMaxElevation(CardView.a holder, float maxElevation) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        background.updateShadow(background.elevation, maxElevation);
        // Padding depends on max elevation, so it is refreshed after the shadow update.
        updatePadding(holder);
    }

    @Override
    public final float getMaxElevation(CardView.a holder) {
        return getShadowDrawable(holder).maxElevation;
    }

    @Override
    public final float getMinWidth(CardView.a holder) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // With maxElevation 4, insetPadding 2 and cornerRadius 8: (6+2)*2 = 16, plus max(4,
        // 8+2+3)*2 = 26, giving 42.
        return (background.maxElevation * 1.5F + background.insetPadding) * 2.0F + (Math.max(background.maxElevation, background.cornerRadius + background.insetPadding +
                background.maxElevation * 1.5F / 2.0F)) * 2.0F;
    }

    @Override
    public final float getMinHeight(CardView.a holder) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // Uses the plain max elevation where the width uses 1.5 times it; the same values as above
        // give (4+2)*2 = 12, plus max(4, 8+2+2)*2 = 24, giving 36.
        return (background.maxElevation + background.insetPadding) * 2.0F + (Math.max(background.maxElevation, background.cornerRadius + background.insetPadding +
                background.maxElevation / 2.0F)) * 2.0F;
    }

    @Override
    public final void updatePadding(CardView.a holder) {
        Rect contentPadding = new Rect();
        getShadowDrawable(holder).getPadding(contentPadding);
        // Both minimums are rounded up before comparing, for example 41.2 becomes 42.
        int minHeight = (int) Math.ceil((double) this.getMinHeight(holder));
        int minWidth = (int) Math.ceil((double) this.getMinWidth(holder));
        CardView cardView = holder.this$0;
        // The stored values are only ever raised here, never lowered.
        if (minHeight > cardView.c) {
            CardView.d(cardView, minHeight);
        }
        CardView view = holder.this$0;
        if (minWidth > view.d) {
            CardView.e(view, minWidth);
        }
        // The holder receives the drawable's padding in the order left, top, right, bottom.
        holder.a(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
    }

    @Override
    public final void onCompatPaddingChanged(CardView.a holder) {

    }

    @Override
    public final void onPreventCornerOverlapChanged(CardView.a holder) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // The flag is copied first, then the drawable is redrawn, then padding and minimums are
        // recomputed.
        background.preventCornerOverlap = holder.this$0.getPreventCornerOverlap();
        background.invalidateSelf();
        updatePadding(holder);
    }

    @Override
    public final void setBackgroundColor(CardView.a holder, ColorStateList color) {
        ShadowCardDrawable background = getShadowDrawable(holder);
        // A color change only redraws; padding and sizes stay as they are.
        background.setColor(color);
        background.invalidateSelf();
    }

    @Override
    public final ColorStateList getBackgroundColor(CardView.a holder) {
        return getShadowDrawable(holder).backgroundColor;
    }

    public CardViewBase() {
        new RectF();
    }
}
