/*
 * Animates the sound toggle button. startPulse fades its alpha through MediaAnimatorDispatcher
 * kind 0. setSoundEnabled resets the alpha and then either starts a looping animator or shows the
 * mute icon. Both methods first detach and cancel the previous animator, so at most one runs at a
 * time.
 */
package app.palette;

import android.animation.ValueAnimator;
import android.widget.ImageButton;

import app.callbacks.AnimatorUpdateDispatcher;

import sandbox.art.sandbox.R;

public final class SoundButtonAnimator {

  public final ImageButton soundButton;
  public ValueAnimator animator;

  public SoundButtonAnimator(ImageButton soundButton) {
    this.soundButton = soundButton;
  }

  public final void startPulse() {
    if (animator != null) {
      // Listeners are removed before the cancel so the old dispatcher gets no more frames.
      animator.removeAllUpdateListeners();
      animator.cancel();
      animator = null;
    }
    soundButton.setImageResource(R.drawable.icon_sound_step_0);
    animator = ValueAnimator.ofFloat(1.0F, 0.5F);
    // A repeat count of -1 is ValueAnimator.INFINITE and repeat mode 2 is REVERSE. The alpha
    // therefore swings 1 → 0.5 → 1 every 600 ms until cancelled.
    animator.setDuration(300L).setRepeatCount(-1);
    animator.setRepeatMode(2);
    animator.addUpdateListener(new MediaAnimatorDispatcher(this, 0));
    animator.start();
  }

  public final void setSoundEnabled(boolean enabled) {
    if (animator != null) {
      animator.removeAllUpdateListeners();
      animator.cancel();
      animator = null;
    }
    // A cancelled pulse can leave the button partly faded, so full alpha is restored first.
    soundButton.setAlpha(1.0F);
    if (enabled) {
      soundButton.setImageResource(R.drawable.icon_sound_step_0);
      animator = ValueAnimator.ofFloat(0.0F, 1.0F);
      // Runs 0 → 1 over 1000 ms and then reverses, forever, until the next call cancels it.
      animator.setDuration(1000L).setRepeatCount(-1);
      animator.setRepeatMode(2);
      animator.addUpdateListener(new AnimatorUpdateDispatcher(this, 1));
      animator.start();
    } else {
      soundButton.setImageResource(R.drawable.icon_sound_mute);
    }
  }
}
