package app.animation.fragments;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FrameStripAdapter;
import app.core.ConsumerAdapter;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.functions.Functions;

/**
 * Reorders the frame strip while the fragment is in drag mode: a frame dragged sideways moves in
 * the frame index, and the new order is saved. finishDragMode disposes a save still running.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /** Implemented by the screen whose frame strip is reordered. */
    public interface ItemVisibilityFilter {
    }

    public final FrameAnimationFragment fragment;
    public CallbackCompletableObserver saveObserver;

    public DragCallback(FrameAnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only frames move; the add button stays at the end.
        if (!(viewHolder instanceof FrameStripAdapter.FrameViewHolder)) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (!(target instanceof FrameStripAdapter.FrameViewHolder)) {
            return false;
        }
        FrameStripAdapter adapter = fragment.framesAdapter;
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        adapter.frameIndex.add(to, adapter.frameIndex.remove(from));
        if (adapter.selectedPosition == from) {
            adapter.selectedPosition = to;
        }
        adapter.notifyItemMoved(from, to);
        fragment.pendingFrameIndex = to;
        fragment.animationChanged = true;

        if (saveObserver != null && !saveObserver.isDisposed()) {
            saveObserver.dispose();
        }
        saveObserver = new CallbackCompletableObserver(new ConsumerAdapter(7), Functions.EMPTY_ACTION);
        fragment.animationRepository.saveFrameIndex(fragment.board.getId(), adapter.frameIndex).subscribe(saveObserver);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
