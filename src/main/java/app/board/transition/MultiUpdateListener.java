/*
 * Routes one animator update to one of four targets chosen by kind, casting the target to the
 * matching type. Kind 0 fades a BoardCardHolder's gray image and blends its card color, kind 1
 * sets the value as viewport velocity, kind 2 sets the scene scale around the gesture start point
 * and notifies overlays, and any other kind flags a glitter view's fill queue and brush for
 * redraw. Each kind expects Float values, and a different type fails at the cast.
 */
package app.board.transition;

import android.animation.ValueAnimator;

import sandbox.art.sandbox.views.GlitterStarsView;

import app.zalranix.ZalraNixView;
import app.zalranix.ValueListener;
import app.zalranix.ColoringBoardView;
import app.scene.SceneScale;
import app.scene.ViewTransform;

public final class MultiUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public MultiUpdateListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    switch (kind) {
      case 0:
        {
          BoardCardHolder holder = (BoardCardHolder) target;
          float progress = (float) animation.getAnimatedValue();
          // 1.0f to 0.5f
          holder.grayScaleImage.setAlpha(1f - progress * 0.5f);

          // Blends from white (-1) at progress 0 to the holder's background color at 1, the
          // reverse of BoardCard.updateCardColor; skipped when the background is white.
          if (-1 != holder.backgroundColor) {
            int color = (int) holder.colorEvaluator.evaluate(progress, -1,
                holder.backgroundColor);
            holder.cardView.setCardBackgroundColor(color);
          }
          break;
        }
      case 1:
        {
          // The target must be a ColoringBoardView; a missing viewport skips both the velocity
          // write and the redraw.
          ZalraNixView holder = (ColoringBoardView) target;
          ViewTransform viewport = holder.state.viewport;
          if (viewport != null) {
            viewport.velocity = (float) animation.getAnimatedValue();
            holder.redrawIfAllowed();
          }
          break;
        }
      case 2:
        {
          ZalraNixView holder = (ZalraNixView) target;
          SceneScale scale = holder.state.scale;
          float value = (float) animation.getAnimatedValue();
          // The old scale is kept in previous before current is replaced; the gesture factor is
          // reset to 1 and its focus fixed at the start point.
          scale.previous = scale.current;
          scale.current = value;
          float pivotX = holder.state.startPoint.x;
          float pivotY = holder.state.startPoint.y;
          scale.gestureFactor = 1f;
          scale.gestureFocusX = pivotX;
          scale.gestureFocusY = pivotY;
          // Each overlay receives the scale fraction after current has been updated.
          for (ValueListener callout : holder.overlays) {
            callout.onValueChanged(
                holder.state.scale.fraction());
          }
          holder.requestRedraw();
          break;
        }
      default:
        {
          GlitterStarsView holder = (GlitterStarsView) target;
          // A view that is not shown skips every state change.
          if (!holder.isShown()) {
            break;
          }
          boolean redraw = false;
          // The two flags are set independently, and one invalidation is posted if either object
          // exists.
          if (holder.scene.fillQueue != null) {
            holder.scene.fillQueue.closed = true;
            redraw = true;
          }
          if (holder.scene.brush != null) {
            holder.scene.brush.drawing = true;
            redraw = true;
          }
          if (redraw) {
            holder.postInvalidateOnAnimation();
          }
          break;
        }
    }
  }
}
