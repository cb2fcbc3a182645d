package app.core;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import app.animation.fragments.HintFragment;
import app.boards3.BoardListFragment;
import app.boards3.BoardsListFragment;
import app.items.BoardItem;
import app.logging.Logger2;
import app.palette.PaletteController;
import io.reactivex.functions.Consumer;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted UI steps of the board lists, the hint screen and the palette; kind picks the step, and
 * kind 5 (no target) is the error consumer of a board load.
 */
public final class EmptyStateAction implements Runnable, Consumer<Throwable> {
    public final int kind;
    public final Object target;

    public EmptyStateAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public EmptyStateAction(int kind) {
        this(null, kind);
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // The list's empty caption, with the text the fragment names (0 keeps the layout's).
                BoardsListFragment fragment = (BoardsListFragment) target;
                if (fragment.binding == null) {
                    return;
                }
                int caption = fragment.getColumnCount();
                if (caption != 0) {
                    fragment.binding.captionText.setText(caption);
                }
                fragment.binding.captionLayout.setVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                // Every id of the page has answered: the loaded boards are shown in page order.
                BoardListFragment fragment = (BoardListFragment) target;
                ArrayList<BoardItem> items = new ArrayList<>();
                synchronized (fragment.boardCache) {
                    for (String id : fragment.pendingIds) {
                        Board board = fragment.boardCache.get(id);
                        if (board != null) {
                            items.add(new BoardItem(board));
                        }
                    }
                }
                if (!items.isEmpty()) {
                    fragment.adapter.appendItems(items);
                }
                if (fragment.adapter.getDataSize() == 0) {
                    fragment.showEmptyState();
                } else {
                    fragment.refreshOnUiThread();
                }
                fragment.retryPending = false;
                return;
            }
            case 6:
                ((HintFragment) target).updateHintVisibility(true);
                return;
            default: {
                // After the layout pass the palette panel settles collapsed.
                PaletteController controller = (PaletteController) target;
                controller.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void accept(Throwable error) {
        Logger2.report(error);
    }
}
