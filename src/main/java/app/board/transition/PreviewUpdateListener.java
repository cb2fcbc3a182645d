/*
 * Routes animator updates by kind: kind 0 applies badge alpha, radius and border to a BoardCard,
 * kind 1 interpolates a tracker's scene bounds position under its lock, and any other kind stores
 * an Integer value on a cropped image view and invalidates it.
 */
package app.board.transition;

import android.animation.ValueAnimator;

import animation.AnimationTracker;

import app.core.DeferredAction;
import app.scene.FloatBounds;
import app.scene.RectBounds;
import app.scene.SceneState;

import sandbox.art.sandbox.views.CroppedImageView;

public final class PreviewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public PreviewUpdateListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    switch (kind) {
      case 0:
        {
          BoardCard holder = (BoardCard) target;
          float alpha = (float) animation.getAnimatedValue();
          // animate=true makes the card border follow the progress curve as well.
          holder.applyAlpha(alpha, true);
          break;
        }
      case 1:
        {
          AnimationTracker holder = (AnimationTracker) target;
          synchronized (holder.lock) {
            // A drag, or no animated bounds, ends the interpolation. The animation is stopped on
            // the handler and the pending state is cleared. Re-entering the same lock is
            // allowed because Java monitors are reentrant.
            if (holder.host.dragging || holder.host.bounds == null) {
              holder.handler.post(new DeferredAction(holder, 7));
              synchronized (holder.lock) {
                holder.host.dirty = false;
                holder.host.bounds = null;
              }
              holder.callback.onFinished();
              break;
            }
            // Uses the animated fraction, not the value, so the motion follows the interpolator
            // whatever the value range. With left 10, right 50 and fraction 0.25, x becomes 20.
            float fraction = animation.getAnimatedFraction();
            // interpolate between the start and end bounds
            SceneState host = holder.host;
            FloatBounds animated = host.bounds;
            float animX = animated.left + (animated.right - animated.left) * fraction;
            float animY = animated.top + (animated.bottom - animated.top) * fraction;
            // Only left and top of the pixel cache are written.
            RectBounds current = host.pixelCache;
            current.left = animX;
            current.top = animY;
          }
          // On this path onFinished runs after the lock is released; on the early-exit path it
          // runs while the lock is still held.
          holder.callback.onFinished();
          break;
        }
      default:
        {
          CroppedImageView holder = (CroppedImageView) target;
          // The animator must produce Integer values; a float animator fails at this cast.
          holder.animatedValue = (Integer) animation.getAnimatedValue();
          holder.invalidate();
          break;
        }
    }
  }
}
