package app.adapters;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

import java.util.WeakHashMap;

import viewsupport.ViewSupport;

/**
 * Starts dragging a frame as soon as a finger goes down on the view.
 */
public final class DragStartTouchListener implements View.OnTouchListener {

    public final FramesAdapter.FrameViewHolder holder;

    public final FramesAdapter.FrameViewHolder draggedHolder;

    public DragStartTouchListener(FramesAdapter.FrameViewHolder holder, FramesAdapter.FrameViewHolder draggedHolder) {
        this.holder = holder;
        this.draggedHolder = draggedHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FramesAdapter.FrameViewHolder frameViewHolder = this.holder;
        RecyclerView.b0_2 draggedViewHolder = this.draggedHolder;
        frameViewHolder.getClass();
        // 0 is ACTION_DOWN, so drag setup happens once per gesture, at its start.
        if (motionEvent.getActionMasked() == 0) {
            l_2 touchHelper = frameViewHolder.adapter.touchHelper;
            l_2.d_2 callback = touchHelper.m;
            RecyclerView recyclerView = touchHelper.q;
            callback.getClass();
            WeakHashMap<View, String> transitionNames = ViewSupport.transitionNames;
            int movementFlags;
            int relativeFlags;
            if (((ViewSupport.Impl) null).getLayoutDirection(recyclerView) == 0) {
                movementFlags = 786444;
                relativeFlags = 0;
            } else {
                movementFlags = 262148;
                relativeFlags = 524296;
            }
            // Drag directions are kept in the third byte of the movement flags
            if (((movementFlags | relativeFlags) & 0xff0000) == 0) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            } else if (draggedViewHolder.a_5.getParent() != touchHelper.q) {
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
            } else {
                // Any tracker left from an earlier gesture is recycled before a fresh one is
                // obtained, so old velocity samples do not carry over.
                VelocityTracker velocityTracker = touchHelper.s;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                touchHelper.s = VelocityTracker.obtain();
                touchHelper.i = 0.0f;
                touchHelper.h = 0.0f;
                touchHelper.r(draggedViewHolder, 2);
            }
        }
        // Returns false so the touch is not consumed and still reaches other handlers.
        return false;
    }
}
