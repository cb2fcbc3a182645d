package app.board.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import app.adapters.BoardsListAdapter;

/**
 * Runs on the next pre-draw and unregisters itself first, so it fires once. On the following loop
 * pass it completes the callback, restores the tile and hides the card.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  public final BoardCard card;
  public final BoardsListAdapter.BoardViewHolder holder;
  public final aa.b_2 callback;

  public PreDrawListener(BoardCard card,
      BoardsListAdapter.BoardViewHolder holder, aa.b_2 callback) {
    this.card = card;
    this.holder = holder;
    this.callback = callback;
  }

  @Override
  public final boolean onPreDraw() {
    View view = card.rootCardView;
    if (view != null) {
      view.getViewTreeObserver().removeOnPreDrawListener(this);
      card.applySnapshot(holder);
      card.rootCardView.post(() -> {
        callback.onComplete();

        holder.applySnapshot();
        card.hide();
      });
    }
    // Returning true lets the current frame draw. If the card's views are already cleared, the
    // listener stays registered.
    return true;
  }
}
