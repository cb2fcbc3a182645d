/*
 * Forwards animator frames for sound-related targets, chosen by kind. Kind 0 fades the sound
 * button's alpha. Kind 1 sets the background player's volume on both channels. Any other kind
 * stamps an AnimatorHolder's history and marks its host prepared.
 */
package app.palette;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.zalranix.SoundEffectPlayer;
import animation.AnimatorHolder;
import app.scene.PointHistory;

public final class MediaAnimatorDispatcher implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public MediaAnimatorDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    switch (kind) {
      case 0: {
        SoundButtonAnimator target0 = (SoundButtonAnimator) target;
        target0.soundButton.setAlpha((float) animator.getAnimatedValue());
        break;
      }
      case 1: {
        SoundEffectPlayer target1 = (SoundEffectPlayer) target;
        // A value from 0 to 1 is used as the volume for left and right. Frames are skipped while
        // no background player exists.
        float animatedValue = (float) animator.getAnimatedValue();
        MediaPlayer player = target1.backgroundPlayer;
        if (player != null) {
          player.setVolume(animatedValue, animatedValue);
        }
        break;
      }
      default: {
        AnimatorHolder target2 = (AnimatorHolder) target;
        // lastUpdate and prepared are written under the tag lock. The render request is made after
        // the lock is released.
        synchronized (target2.tag) {
          PointHistory pointHistory = target2.host.history;
          // elapsedRealtime is monotonic, so the stamp is not affected by changes to the wall
          // clock.
          pointHistory.lastUpdate = SystemClock.elapsedRealtime();
          target2.host.prepared = true;
        }
        // onFinished is called on every update frame, not only when the animation ends.
        target2.listener.onFinished();
        break;
      }
    }
  }
}
