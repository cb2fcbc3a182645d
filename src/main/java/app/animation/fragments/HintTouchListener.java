/*
 * Drives the press-and-hold auto-draw button. On press it builds or reuses the fragment's
 * BoardFiller, shows the live board instead of the preview, zooms toward the minimum scale,
 * expands the menu, locks the game view and starts the filler's two tasks. On release or cancel it
 * ends the fill with animation. Moving outside the button ends it once without animation. Every
 * event is consumed, so this listener keeps receiving the moves and the release.
 */
package app.animation.fragments;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.s1_2;

import app.zalranix.ZalraNixView;
import app.callbacks.BoardFiller;
import app.core.TaskRunnable;
import app.scene.SceneState;

import sandbox.art.sandbox.adapters.PaletteViewAdapter;

public final class HintTouchListener implements View.OnTouchListener {
  public final HintFragment fragment;

  public HintTouchListener(HintFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    HintFragment fragment = this.fragment;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      fragment.touchInside = true;

      if (fragment.pendingTask == null) {
        fragment.pendingTask =
            new BoardFiller(fragment.boardService, fragment.paletteController, fragment.gameView.getGameController(), fragment);
      }
      // Any preview is dropped so the fill draws on the visible board.
      fragment.gameView.setAlpha(1f);
      fragment.animatedImage.setVisibility(View.GONE);

      ZalraNixView zalraNixView = fragment.gameView.getGameController();
      ValueAnimator panAnimator = zalraNixView.state.panAnimator;
      // Animate to the target scale if the animator exists and is not already running.
      if (panAnimator != null && !panAnimator.isRunning()) {
        float scale = zalraNixView.state.scale.min;
        // Skips the animation when the minimum scale is NaN or the view is already at it.
        if (!Float.isNaN(scale) && Float.compare(scale, zalraNixView.state.scale.current) != 0) {
          SceneState sceneState = zalraNixView.state;
          sceneState.panAnimator.setFloatValues(sceneState.scale.current, scale);
          zalraNixView.state.panAnimator.start();
        }
      }
      fragment.paletteMenu.setExpanded(true, true);
      fragment.viewModel.postBoolean(true);
      fragment.gameView.setLocked(true);
      BoardFiller filler = fragment.pendingTask;
      // A press while the filler is already running starts nothing new. Its two tasks are created
      // once and reused on later presses.
      if (!filler.processing) {
        if (filler.primaryTask == null) {
          filler.primaryTask = new s1_2(filler, 1);
        }
        if (filler.secondaryTask == null) {
          filler.secondaryTask = new TaskRunnable(filler, 3);
        }
        // The fill queue is built before the tasks are submitted to the two executors.
        filler.buildFillQueue();
        filler.processing = true;
        filler.primaryExecutor.submit(filler.primaryTask);
        filler.secondaryExecutor.submit(filler.secondaryTask);
      }
      PaletteViewAdapter adapter = fragment.paletteController.adapter;
      if (adapter != null) {
        // Adapter notifications stay off for the whole press, until endTouchInteraction turns them
        // back on.
        adapter.notifyEnabled = false;
      }
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
      if (fragment.touchInside) {
        fragment.endTouchInteraction(true);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // The bounds are in parent coordinates and the event is view-relative, so the view's offset
      // is added. For example, left 100 with getX 150 gives x 250, which is outside when right is
      // 220.
      Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      int x = view.getLeft() + (int) event.getX();
      int y = view.getTop() + (int) event.getY();
      if (!rect.contains(x, y)) {
        if (fragment.touchInside) {
          fragment.endTouchInteraction(false);
        }
        // Clearing the flag means a later release or cancel on this press does nothing more.
        fragment.touchInside = false;
      }
    }
    return true;
  }
}
