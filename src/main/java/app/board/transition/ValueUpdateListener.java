/*
 * Routes animator updates by kind: kind 0 fades a BoardCardHolder's badges and scales its corner
 * radius, kind 1 scrolls a carousel by half a dp once per scroll flag, and any other kind sets a
 * background player's volume to 0.4 minus the value.
 */
package app.board.transition;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;

import app.zalranix.SoundEffectPlayer;
import app.carousel.CarouselController;
import display.DisplayUtils;

public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public ValueUpdateListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    switch (kind) {
      case 0:
        {
          BoardCardHolder holder = (BoardCardHolder) target;
          float alpha = (float) animation.getAnimatedValue();
          // A holder whose views are cleared is left untouched.
          if (holder.rootCardView == null) {
            return;
          }

          holder.paidIcon.setAlpha(alpha);
          holder.animationContainer.setAlpha(alpha);
          holder.hardBadgeContainer.setAlpha(alpha);

          // The radius snaps to 0 under 1 px, as in BoardCard.applyAlpha.
          float radius = holder.cornerRadius * alpha;
          radius = radius < 1f ? 0 : radius;
          holder.cardView.setRadius(radius);
          break;
        }
      case 1:
        {
          CarouselController holder = (CarouselController) target;
          // The flag is read and then set in two steps; while it is true, updates skip the scroll,
          // so only one scroll happens until the flag is cleared.
          if (holder.scrolling.get()) {
            return;
          }

          holder.scrolling.set(true);
          // Half a dp is rounded up to whole pixels before it is negated: at density 3 that is 1.5
          // px, so the view scrolls by -2.
          holder.view.scrollBy(
              (int) -Math.ceil(
                  DisplayUtils.dpToPx(
                      0.5f)),
              0);
          break;
        }
      default:
        {
          SoundEffectPlayer holder = (SoundEffectPlayer) target;
          // The value is subtracted from 0.4: an animated 0 leaves 0.4, and 0.1 gives 0.3 on both
          // channels.
          float alpha = 0.4f
              - (float) animation.getAnimatedValue();
          MediaPlayer player = holder.backgroundPlayer;
          if (player != null) {
            player.setVolume(alpha, alpha);
          }
          break;
        }
    }
  }
}
