/*
 * Starts dragging a frame in FrameStripAdapter as soon as a finger touches the view, through the
 * adapter's touchHelper.
 */
package app.adapters;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DragStartTouchListener implements View.OnTouchListener {

    public final FrameStripAdapter.FrameViewHolder holder;

    public final FrameStripAdapter.FrameViewHolder draggedHolder;

    public DragStartTouchListener(FrameStripAdapter.FrameViewHolder holder, FrameStripAdapter.FrameViewHolder draggedHolder) {
        this.holder = holder;
        this.draggedHolder = draggedHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FrameStripAdapter.FrameViewHolder frameViewHolder = this.holder;
        RecyclerView.ViewHolder draggedViewHolder = this.draggedHolder;
        // Drag setup happens once per gesture, at its start.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            frameViewHolder.adapter.touchHelper.startDrag(draggedViewHolder);
        }
        // Returning false leaves the touch unconsumed, so the view's other handling and the rest
        // of the gesture still get the events.
        return false;
    }
}
