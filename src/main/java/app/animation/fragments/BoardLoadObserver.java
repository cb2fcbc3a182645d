/*
 * Resolves the hint fragment's board from the view model's board map and hands the result to an
 * RxJava single emitter.
 */
package app.animation.fragments;

import androidx.lifecycle.Observer;

import java.util.Map;

import io.reactivex.SingleEmitter;

import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardLoadObserver implements Observer {
  public final HintFragment fragment;
  public final SingleEmitter emitter;

  public BoardLoadObserver(HintFragment fragment, SingleEmitter d) {
    this.fragment = fragment;
    this.emitter = d;
  }

  @Override
  public final void onChanged(Object list) {
    Map boards = (Map) list;
    // A null map is ignored and the observer stays attached, so it waits for the next emission.
    // The first non-null map detaches it, so the emitter is signalled at most once.
    if (boards != null) {
      fragment.viewModel.boards.removeObserver(this);
      // The key is the fragment's BOARD_ID argument. If the map has no such entry, the single
      // fails with an error instead of succeeding.
      fragment.board = (Board) boards.get(fragment.getArguments().getString("BOARD_ID"));
      if (fragment.board != null) {
        emitter.onSuccess(fragment.board);
      } else {
        emitter.onError(new Throwable("Board not found!"));
      }
    }
  }
}
