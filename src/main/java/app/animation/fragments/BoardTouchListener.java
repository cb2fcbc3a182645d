/*
 * Routes touch events to one of three behaviours, chosen by kind, against a target that is cast to
 * a different type in each branch, so kind and target type must match or the cast throws
 * ClassCastException. Kind 0 tells a game fragment on a down press that the host is ready. Kind 1
 * gives a LottieButton press highlighting and a click on release. Any other kind drags an
 * AlignmentImageView in grid-snapped steps and flags the center and edge guides it lines up with.
 */
package app.animation.fragments;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import sandbox.art.sandbox.views.LottieButton;
import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;

public final class BoardTouchListener implements View.OnTouchListener {

  /**
   * 0 selects the fragment branch and 1 the button branch; any other value selects image dragging.
   */
  public final int kind;

  public final Object target;

  public BoardTouchListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (kind) {
      case 0: {
        BaseGameFragment target = (BaseGameFragment) this.target;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          target.notifyHostReady();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
      }
      case 1: {
        LottieButton target = (LottieButton) this.target;
        // touches are ignored while the button animation is running
        if (target.isEnabled()
                && !target.isAnimating()) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            target.applyHighlight(target.pressedHighlight);
          } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            target.applyHighlight(null);
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            target.applyHighlight(null);
            // Only ACTION_UP clicks, after the highlight is cleared; a cancelled gesture just
            // clears the highlight without clicking.
            v.performClick();
          }
          // The event is consumed only while the button is enabled and idle; otherwise false
          // passes it on.
          return true;
        }
        return false;
      }
      default: {
        AlignmentImageView target = (AlignmentImageView) this.target;
        PointF pointScroll = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            target.lastTouchPoint.set(pointScroll);
            // downPoint keeps where the drag started, while lastTouchPoint is later moved as the
            // image follows.
            target.downPoint.set(target.lastTouchPoint);

            target.isDragging = true;  // we're touching the image
            break;

          // ACTION_POINTER_UP ends the drag the same way ACTION_UP does.
          case MotionEvent.ACTION_POINTER_UP: {
            target.isDragging = false;
            break;
          }

          case MotionEvent.ACTION_UP: {
            target.isDragging = false;
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            if (target.isDragging) {  // pointer is on the image
              // lastTouchPoint is updated only after a move is applied, so small finger movements
              // add up across MOVE events until a snapped delta reaches cellSize on either axis.
              float fingerMovedByX = pointScroll.x - target.lastTouchPoint.x;
              float fingerMovedByY = pointScroll.y - target.lastTouchPoint.y;

              float deltaHorizontalAlignment = target.snapToGrid(fingerMovedByX);
              float deltaVerticalAlignment = target.snapToGrid(fingerMovedByY);
              // The image moves once either axis reaches a full cell; it stays put only while both
              // snapped deltas are under cellSize.
              if (Math.abs(deltaHorizontalAlignment) < target.cellSize
                      && Math.abs(deltaVerticalAlignment) < target.cellSize) {
                break;  // do not move the images until pointer pass the grid line
              }
              target.transformMatrix.postTranslate(deltaHorizontalAlignment, deltaVerticalAlignment);
              target.lastTouchPoint.set(pointScroll.x, pointScroll.y);

              // The pivot is reset to the origin before mapping, so after mapPoints it holds the
              // screen position of the image origin.
              target.pivotPoint[0] = 0;
              target.pivotPoint[1] = 0;

              target.transformMatrix.mapPoints(target.pivotPoint); // map image pivot to screen

              // sourceRect is in cells, and right and bottom get 1 added so the last cell is
              // included; for example left 2, right 4, cellSize 10 and pivot x 5 give left 25 and
              // right 55, a width of three cells.
              target.imageRect.set(target.sourceRect);
              target.imageRect.top = (target.imageRect.top * target.cellSize + target.pivotPoint[1]);
              target.imageRect.bottom = ((target.imageRect.bottom + 1) * target.cellSize + target.pivotPoint[1]);
              target.imageRect.left = (target.imageRect.left * target.cellSize + target.pivotPoint[0]);
              target.imageRect.right = ((target.imageRect.right + 1) * target.cellSize + target.pivotPoint[0]);
            }
            break;
          }
        }
        // The guides are recomputed on every event while dragging, including the initial down
        // press.
        if (target.isDragging) {
          // An even cell count gives zero tolerance and an odd count gives one cell; the added
          // 0.1f keeps floor from dropping a cell to float rounding, so a width of 30 with
          // cellSize 10 gives 3 cells and a tolerance of 10.
          float horizontalTolerance = (int) Math.floor((target.imageRect.width() + 0.1f) / target.cellSize) % 2 == 0
                  ? 0 : target.cellSize;
          float verticalTolerance = (int) Math.floor((target.imageRect.height() + 0.1f) / target.cellSize) % 2 != 0
                  ? target.cellSize : 0;
          target.centerGuides.get(0).dirty = Math.abs(target.imageRect.centerX() - target.getWidth() / 2f)
                  <= horizontalTolerance;
          target.centerGuides.get(1).dirty = Math.abs(target.imageRect.centerY() - target.getHeight() / 2f)
                  <= verticalTolerance;

          // Edge guides 0 to 3 are compared with the image's left, right, top and bottom within
          // 0.1 pixels.
          target.edgeGuides.get(0).dirty =
                  Math.abs(target.imageRect.left - target.edgeGuides.get(0).left) < 0.1f;
          target.edgeGuides.get(1).dirty =
                  Math.abs(target.imageRect.right - target.edgeGuides.get(1).right) < 0.1f;

          target.edgeGuides.get(2).dirty =
                  Math.abs(target.imageRect.top - target.edgeGuides.get(2).top) < 0.1f;
          target.edgeGuides.get(3).dirty =
                  Math.abs(target.imageRect.bottom - target.edgeGuides.get(3).bottom) < 0.1f;
        }
        // Every event in this branch redraws the view and is consumed.
        target.invalidate();
        return true;  // indicate event was handled
      }
    }
  }
}
