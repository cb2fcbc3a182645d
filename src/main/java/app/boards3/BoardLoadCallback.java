/*
 * Handles the repository result for boards related to one board shown in a view holder that has a
 * similarButton. On an error or an empty result, it resets the button, or only stops the button's
 * animation when the error message is "canceled". On success, it merges the returned ids into the
 * fragment's pendingUpdates under the parent board id. It then hands the response to a
 * SettingsLoadRunnable on the UI thread.
 */
package app.boards3;

import app.adapters.BoardsListAdapter;
import app.boards.ResultCallback;
import app.callbacks.SettingsLoadRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardLoadCallback implements ResultCallback {

  public final BoardsListFragment.Holder fragment;
  public final List boardIds;
  public final List existingIds;
  public final Board board;
  public final Integer position;
  public final BoardsListAdapter.BoardViewHolder callback;

  public BoardLoadCallback(BoardsListFragment.Holder fragment, ArrayList boardIds, ArrayList existingIds, Board board, Integer position, BoardsListAdapter.BoardViewHolder callback) {
    this.fragment = fragment;
    this.boardIds = boardIds;
    this.existingIds = existingIds;
    this.board = board;
    this.position = position;
    this.callback = callback;
  }

  @Override
  public void onResult(Throwable error, Object result) {
    BoardRepository boardsResponse = (BoardRepository) result;
    if (fragment.fragment.getActivity() == null) {
      return;
    }
    // When there is an error, the || short-circuits, so the response is not read.
    if (error != null || boardsResponse.boards.size() <= 0) {
      if (error == null) {
        fragment.fragment.getActivity().runOnUiThread(callback::resetSimilarButton);
      } else {
        if (!"canceled".equals(error.getMessage())) {
          fragment.fragment.getActivity().runOnUiThread(callback::resetSimilarButton);
        } else {
          fragment.fragment.getActivity().runOnUiThread(callback.similarButton::clearAnimation);
        }
      }
      return;
    }
    ArrayList rawBoardIds = new ArrayList();
    // existingIds are put first only when boardIds is empty. For example, empty boardIds,
    // existingIds [a] and a response of [b, c] give [a, b, c].
    if (boardIds.isEmpty()) {
      rawBoardIds.addAll(existingIds);
    }
    for (Board board : boardsResponse.boards) {
      rawBoardIds.add(board.getId());
    }
    BoardsListFragment.PendingUpdates pendingUpdates = fragment.fragment.pendingUpdates;
    String parentId = board.getId();
    if (parentId != null) {
      // pendingByBoard keeps one set per parent id, so duplicate ids collapse, and an existing set
      // is extended rather than replaced.
      HashSet<String> pending = pendingUpdates.pendingByBoard.get(parentId);
      if (pending == null) {
        pending = new HashSet<>(rawBoardIds);
        pendingUpdates.pendingByBoard.put(parentId, pending);
      } else {
        pending.addAll(rawBoardIds);
      }
    }
    // The adapter update runs on the main thread, with 1 passed as the final argument.
    fragment.fragment.getActivity().runOnUiThread(new SettingsLoadRunnable(fragment, board, position, boardsResponse, callback, 1));
  }
}
