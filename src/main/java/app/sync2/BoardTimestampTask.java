/*
 * Sets the last-modified time of a board's meta.json to the given value when run. It fails with an
 * IOException if the file is missing or the timestamp cannot be changed.
 */
package app.sync2;

import app.store.BoardStorage;

import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;

public final class BoardTimestampTask implements Action {
  public final LocalBoardSyncStrategy strategy;
  public final String boardId;
  public final long modifiedTime;

  public BoardTimestampTask(LocalBoardSyncStrategy strategy, String boardId, long modifiedTime) {
    this.strategy = strategy;
    this.boardId = boardId;
    this.modifiedTime = modifiedTime;
  }

  @Override
  public void run() throws IOException {
    String boardId = this.boardId;
    long modifiedTime = this.modifiedTime;
    BoardStorage storage = strategy.boardsRepository;
    File file = new File(storage.boardDir(boardId), "meta.json");
    if (!(file.exists() && file.setLastModified(modifiedTime))) {
      throw new IOException("Failed to change modification time. BoardId: " + boardId);
    }
  }
}
