/*
 * Handles a long press on a frame row: it selects that row and asks the listener, which must be a
 * FrameAnimationFragment, to open the edit dialog for it.
 */
package app.adapters;

import android.view.View;

import app.animation.fragments.FrameAnimationFragment;

public final class FrameLongClickListener implements View.OnLongClickListener {

  public final FrameStripAdapter.FrameViewHolder holder;

  public FrameLongClickListener(FrameStripAdapter.FrameViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public boolean onLongClick(View v) {
    boolean handled = false;
    FrameStripAdapter adapter = holder.outerAdapter();
    // Returning true consumes the press while dragging or locked, so nothing is selected and no
    // dialog opens.
    if (adapter.dragMode || adapter.longPressLocked)
      return true;
    int position = holder.getAdapterPosition();
    holder.selectPosition(position);
    FrameStripAdapter.FrameSelectionListener listener = adapter.listener;
    // -1 means the holder has no adapter position, so the press is reported as unhandled.
    if (listener != null && position != -1) {
      ((FrameAnimationFragment) listener).showEditFrameDialog(position);
      handled = true;
    }
    return handled;
  }
}
