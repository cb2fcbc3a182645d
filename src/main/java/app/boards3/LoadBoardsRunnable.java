package app.boards3;

import java.util.ArrayList;
import java.util.List;

import app.items.ColoredBoardItem;
import logging.Logger;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Board;

public final class LoadBoardsRunnable implements Runnable {

  public final ColoredBoardsFragment fragment;
  public final Throwable error;
  public final BoardRepository boardsResult;

  public LoadBoardsRunnable(Throwable error, ColoredBoardsFragment fragment, BoardRepository boardsResult) {
    this.fragment = fragment;
    this.error = error;
    this.boardsResult = boardsResult;
  }

  @Override
  public void run() {
    // boards is stored before the activity check, so it is updated even when the view is gone.
    if (error == null) {
      fragment.boards = new app.boards.PagedResult<>(new ArrayList<>(boardsResult.boards), boardsResult.nextCursor);
      if (fragment.getActivity() == null) {
        return;
      }
      // A null cursor means there is no further page.
      if (fragment.boards.cursor == null) {
        fragment.adapter.disableLoading();
      }
      List<ColoredBoardItem> result = new ArrayList<>();
      for (Board board : fragment.boards.items) {
        // Boards already listed in boardIds are skipped.
        if (!fragment.boardIds.contains(board.getId())) {
          result.add(new ColoredBoardItem(board));
        }
      }
      if (!result.isEmpty()) {
        fragment.adapter.appendItems(result);
      }
      if (fragment.adapter.getDataSize() == 0) {
        fragment.showEmptyState();
      } else {
        fragment.refreshOnUiThread();
      }
      // The flag is cleared on success only. The error branch leaves it set.
      fragment.retryPending = false;
      // When a page adds nothing new but more pages remain, the next page is requested right away.
      if (result.size() == 0 && fragment.boards.cursor != null) {
        fragment.loadBoards();
      }
    } else {
      fragment.showError(fragment.getString(R.string.default_error_text));
      fragment.adapter.logState("loadBoards[error]");
      fragment.adapter.disableLoading();
      Logger.INSTANCE.error("Can't load board list", error, new Object[0]);
    }
  }
}
