/*
 * The contract the card view delegates its background, shadow, padding and minimum sizes to, with
 * one implementation drawing the shadow itself and the other using view elevation. Every method
 * except initStatic takes the card's holder, where initialize installs the drawable that the other
 * calls read.
 */
package milatec;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView;

public interface CardViewDelegate {
    void initStatic();
    /**
     * Must run before any other per-holder call, since both implementations cast the drawable it
     * installs.
     */
    void initialize(CardView.a holder, Context context, ColorStateList backgroundColor, float radius, float elevation,
                float maxElevation);

    void setRadius(CardView.a holder, float radius);

    float getRadius(CardView.a holder);

    void setElevation(CardView.a holder, float elevation);

    float getElevation(CardView.a holder);

    void setMaxElevation(CardView.a holder, float maxElevation);

    float getMaxElevation(CardView.a holder);

    float getMinWidth(CardView.a holder);

    float getMinHeight(CardView.a holder);

    void updatePadding(CardView.a holder);

    void onCompatPaddingChanged(CardView.a holder);

    void onPreventCornerOverlapChanged(CardView.a holder);

    void setBackgroundColor(CardView.a holder, ColorStateList color);

    ColorStateList getBackgroundColor(CardView.a holder);
}
