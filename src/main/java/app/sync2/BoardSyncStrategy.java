/*
 * Base for the board-import strategies: it holds the JSON helper and the mapping from exported
 * board IDs to the IDs used after import. Subclasses decide how previews, stats, saving and
 * modification dates are handled. The animation hooks do nothing unless a subclass overrides them.
 */
package app.sync2;

import io.reactivex.Completable;
import io.reactivex.internal.operators.completable.CompletableCreate;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

public abstract class BoardSyncStrategy {
  /**
   * Filled by BoardImportTask as exported ID to final ID; a kept ID maps to itself.
   */
  public ConcurrentHashMap<String, String> idMapping = new ConcurrentHashMap<>();

  public final ExchangeJsonHelper exchangeHelper;

  public BoardSyncStrategy(ExchangeJsonHelper helper) {
    this.exchangeHelper = helper;
  }

  public abstract void onBoardImported(Board board);

  public abstract Completable setUpdateDate(long modifiedTime, String boardId);

  public abstract void generatePreview(Board board) throws IOException, BoardsRepositoryException;

  public void scheduleAnimationEncode(Board board) {
  }

  public void importAnimationFrames(Board board, BoardExchangeModel boardExchangeModel) {
  }

  public abstract Completable saveBoard(Board board);

  public abstract CompletableCreate saveRecord(Record record);
}
