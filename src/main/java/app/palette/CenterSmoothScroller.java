/*
 * Smooth scroller that PagingSnapHelper creates for page snapping. While the target view is not
 * laid out, it keeps moving toward it in long linear steps. Once the target is found, it asks the
 * snap helper for the remaining distance and finishes with a decelerating move.
 */
package app.palette;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class CenterSmoothScroller extends LinearSmoothScroller {

  public final PagingSnapHelper snapHelper;

  @Override
  public final float calculateSpeedPerPixel(DisplayMetrics metrics) {
    // Returns milliseconds per pixel, so one inch of pixels takes 70 ms. At 420 dpi that is about
    // 0.167 ms per pixel.
    return 70.0F / metrics.densityDpi;
  }

  @Override
  public final void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
    // calculateDistanceToFinalSnap also clears the helper's targetPosition when this view is the
    // target and is already aligned.
    int[] distances = this.snapHelper.calculateDistanceToFinalSnap(
        this.snapHelper.recyclerView.getLayoutManager(), view);
    int dx = distances[0];
    int dy = distances[1];
    // The time comes from the longer of the two axes.
    int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
    // When the view is already aligned the time is 0, and the action is left unchanged.
    if (time > 0) {
      action.update(dx, dy, time, PagingSnapHelper.DECELERATE_INTERPOLATOR);
    }
  }

  @Override
  public final void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
    PointF direction = computeScrollVectorForPosition(getTargetPosition());
    if (direction != null && (direction.x != 0.0F || direction.y != 0.0F)) {
      // The vector is scaled to unit length. For example, (3, 4) becomes (0.6, 0.8), which gives
      // interim distances of 6000 and 8000.
      float norm = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
      direction.x /= norm;
      direction.y /= norm;
      mTargetVector = direction;
      mInterimTargetDx = (int) (direction.x * 10000.0F);
      mInterimTargetDy = (int) (direction.y * 10000.0F);
      int time = calculateTimeForScrolling(10000);
      // Moves 1.2 times the interim distance over 2.5 times the time computed for 10000 px, so
      // each seek step runs slower than calculateSpeedPerPixel alone gives.
      action.update((int) (mInterimTargetDx * 1.2F), (int) (mInterimTargetDy * 1.2F), (int) (time * 2.5F), mLinearInterpolator);
      return;
    }
    // A null or zero direction means no way to seek, so the scroller jumps straight to the
    // position and stops.
    action.jumpTo(getTargetPosition());
    stop();
  }

  public CenterSmoothScroller(PagingSnapHelper snapHelper, Context context) {
    super(context);
    this.snapHelper = snapHelper;
  }
}
