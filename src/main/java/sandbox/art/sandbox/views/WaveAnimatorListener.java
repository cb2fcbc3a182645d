/*
 * Listens to one wave's animator and takes that wave off its Waves view when the animation stops.
 */
package sandbox.art.sandbox.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Removes a wave once its animation ends or is cancelled.
 */
public final class WaveAnimatorListener extends AnimatorListenerAdapter {
    public final Waves waves;
    public final Waves.Wave wave;

    public WaveAnimatorListener(Waves waves, Waves.Wave wave) {
        this.waves = waves;
        this.wave = wave;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once the wave is removed, onDraw no longer draws it; invalidate asks for that redraw.
        waves.activeWaves.remove(wave);
        waves.invalidate();
    }
}
