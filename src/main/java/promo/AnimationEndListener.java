/*
 * Reacts to the end of a view Animation by adding one more expanding wave to the owner's Waves
 * view and then restarting the stored animation on the owner's offer button. The wave is driven by
 * a ValueAnimator running from 0 to 1, whose update and lifecycle listeners both receive the Waves
 * view and the new wave.
 */
package promo;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import app.animation.fragments.MultiAnimationListener;

import sandbox.art.sandbox.views.WaveAnimatorListener;
import sandbox.art.sandbox.views.Waves;

public final class AnimationEndListener implements Animation.AnimationListener
{
    public final Animation animation;
    public final OfferButtonPresenter owner;

    public AnimationEndListener(OfferButtonPresenter owner, Animation animation)
    {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation a)
    {

    }

    @Override
    public final void onAnimationEnd(Animation a)
    {
        Waves waves = owner.waves;
        // No wave is added while the Waves view has no bounds, but the button animation is
        // restarted either way.
        if (waves.bounds != null)
        {
            // Launch one more wave from the current bounds
            Waves.Wave wave = new Waves.Wave(new RectF(waves.bounds));
            waves.activeWaves.add(wave);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(waves.duration);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new MultiAnimationListener(2, waves, wave));
            animator.addListener(new WaveAnimatorListener(waves, wave));
            animator.start();
        }
        // Attaching the stored animation again before start() makes the button run it anew each
        // time this end callback fires.
        owner.button.setAnimation(animation);
        animation.start();
    }

    @Override
    public final void onAnimationRepeat(Animation a)
    {

    }
}
