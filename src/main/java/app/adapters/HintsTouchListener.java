/*
 * On each move event the list asks its parent, and through it every ancestor, not to intercept; it
 * never claims events itself.
 */
package app.adapters;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps the parent from intercepting drags on the hints list. */
public final class HintsTouchListener implements RecyclerView.OnItemTouchListener {
  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    int action = motionEvent.getAction();
    if (action == MotionEvent.ACTION_MOVE) {
      recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
      return false;
    }
    return false;
  }

  /**
   * Empty, because onInterceptTouchEvent never returns true, so events are never routed here.
   */
  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
