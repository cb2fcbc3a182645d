/*
 * Holds the views of the animation-frames strip and resizes them together. applyOffset takes an
 * extra height in pixels and an overlay alpha. AnimatorDispatcher kind 0 calls it on each frame
 * with expandedMargin times the animated value. PanelAnimatorListener then settles it at 0 or at
 * the full margin. This class never writes the expanded flag or the animator.
 */
package app.palette;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import display.DisplayUtils;
import sandbox.art.sandbox.R;

public final class FramesPanel {

  public final int collapsedHeight;
  public final int expandedHeight;
  public final float paddingPx;
  /**
   * The extra height, in pixels, when fully expanded: 20 dp converted once in the constructor.
   */
  public final int expandedMargin;
  public ConstraintLayout framesLayout;
  public RecyclerView framesList;
  public ImageButton playButton;
  public View overlay;
  public SlidingUpPanelLayout slidingLayout;
  public ValueAnimator animator;
  public boolean expanded;

  public FramesPanel(View host, int collapsedHeight, int expandedHeight) {
    framesLayout = host.findViewById(R.id.frames_layout);
    framesList = host.findViewById(R.id.anim_frames);
    playButton = host.findViewById(R.id.play_button);
    overlay = host.findViewById(R.id.animation_overlay);
    slidingLayout = host.findViewById(R.id.sliding_layout);
    this.collapsedHeight = collapsedHeight;
    this.expandedHeight = expandedHeight;
    expandedMargin = (int) DisplayUtils.dpToPx(20.0F);
    paddingPx = DisplayUtils.dpToPx(10.0F);
  }

  public final void applyOffset(float position, float slideOffset) {
    // Rounded up. For example, a collapsed height of 120 px plus a position of 20 gives 140 px,
    // applied to the strip, the list and the play button alike.
    int targetHeight = (int) Math.ceil(collapsedHeight + position);
    ViewGroup.LayoutParams framesParams = framesLayout.getLayoutParams();
    framesParams.height = targetHeight;
    framesLayout.setLayoutParams(framesParams);
    ConstraintLayout.LayoutParams framesListParams =
        (ConstraintLayout.LayoutParams) framesList.getLayoutParams();
    framesListParams.height = targetHeight;
    framesList.setLayoutParams(framesListParams);
    ConstraintLayout.LayoutParams playParams =
        (ConstraintLayout.LayoutParams) playButton.getLayoutParams();
    playParams.height = targetHeight;
    playButton.setLayoutParams(playParams);
    // When expanded, the list's top padding grows by half the extra height. For example, 20 px
    // extra with 10 px padding gives 20 px. The right and bottom padding are reset to 0 in both
    // branches.
    if (position > 0.0F) {
      int paddingAfter = (int) Math.ceil(position / 2.0F + paddingPx);
      framesList.setPadding(framesList.getPaddingLeft(), paddingAfter, 0, 0);
    } else {
      int defaultPadding = (int) Math.ceil(paddingPx);
      framesList.setPadding(framesList.getPaddingLeft(), defaultPadding, 0, 0);
    }
    RelativeLayout.LayoutParams slidingParams =
        (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();
    // The sliding layout's bottom margin is the strip's full height plus expandedHeight, so the
    // sliding layout rises by the same extra amount as the strip.
    slidingParams.setMargins(0, 0, 0, (int) Math.ceil(collapsedHeight + position + expandedHeight));
    slidingLayout.setLayoutParams(slidingParams);
    overlay.setAlpha(slideOffset);
  }
}
