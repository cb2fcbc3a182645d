/*
 * One AnimatorUpdateListener serves three unrelated animations chosen by kind, with target and
 * extra cast to the types that kind needs. Kind 0 fades the alignment controls in, fades the game
 * view out and moves the alignment image's bottom margin. Kind 1 scales a scene highlighter's
 * alpha and redraws. Any other kind grows a wave rectangle around the Waves bounds while fading it
 * out.
 */
package app.animation.fragments;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.scene.HighlightOverlay;
import app.zalranix.ZalraNixView;
import app.zalranix.InteractionHandler;

import sandbox.art.sandbox.views.Waves;

public final class MultiAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
    switch (kind) {
      case 0:
        FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) this.target;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) this.extra;
        int i = FrameAnimationFragment.INITIAL_FLAG;
        frameAnimationFragment.getClass();
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // This reverses MarginAnimationListener: the controls and grid go from alpha 0 to 1 here,
        // while the game view goes from 1 to 0.
        frameAnimationFragment.alignmentOverlay.setAlpha(animatedFraction);
        frameAnimationFragment.alignmentSaveButton.setAlpha(animatedFraction);
        frameAnimationFragment.alignmentCancelButton.setAlpha(animatedFraction);
        marginLayoutParams.setMargins(0, 0, 0, (Integer) valueAnimator.getAnimatedValue());
        frameAnimationFragment.alignmentImageView.setGridAlpha(valueAnimator.getAnimatedFraction());
        frameAnimationFragment.alignmentImageView.requestLayout();
        frameAnimationFragment.gameView.setAlpha(1.0f - animatedFraction);
        return;
      case 1:
        HighlightOverlay highlightOverlay = (HighlightOverlay) this.target;
        InteractionHandler interactionHandler = (InteractionHandler) this.extra;
        highlightOverlay.scene.highlighter.alphaScale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        ((ZalraNixView) interactionHandler).redrawIfAllowed();
        return;
      default:
        Waves waves = (Waves) this.target;
        Waves.Wave waveParams = (Waves.Wave) this.extra;
        int i2 = Waves.INITIAL_FLAG;
        waves.getClass();
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // The rectangle grows by the scaled offsets on every side. At value 0.5 with offsetX 20,
        // it reaches 10 beyond the left and right bounds, and alpha becomes (int) 127.5, that is
        // 127.
        float f = waves.offsetX * floatValue;
        float f2 = waves.offsetY * floatValue;
        waveParams.rect.set(waves.bounds.left - f, waves.bounds.top - f2, waves.bounds.right + f, waves.bounds.bottom + f2);
        waveParams.alpha = (int) ((1.0f - floatValue) * 255.0f);
        waves.invalidate();
    }
    }

    public MultiAnimationListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.extra = obj2;
    }
}
