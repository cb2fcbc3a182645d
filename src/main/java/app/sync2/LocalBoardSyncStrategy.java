/*
 * Strategy for importing ordinary boards into BoardsRepository. It generates mask and gray
 * previews and saves the board during the preview step, recomputes stats through FullBoardEditor,
 * and updates the on-disk meta.json timestamp through BoardTimestampTask. Board and record saves
 * are wrapped in completables built from MultiTaskAdapter.
 */
package app.sync2;

import app.boards.RecordStore;
import app.events.MultiTaskAdapter;
import app.sandbox.boards.FullBoardEditor;

import io.reactivex.Completable;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import java.util.ArrayList;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public final class LocalBoardSyncStrategy extends BoardSyncStrategy {
  public final BoardsRepository boardsRepository;
  public final RecordStore recordRepository;

  public LocalBoardSyncStrategy(
      ExchangeJsonHelper helper, BoardsRepository boardsRepository, RecordStore recordRepository) {
    super(helper);
    this.boardsRepository = boardsRepository;
    this.recordRepository = recordRepository;
  }

  @Override
  public void onBoardImported(Board board) {
    final FullBoardEditor editor = new FullBoardEditor(board, boardsRepository, recordRepository, false);
    // Runs after generatePreview in BoardImportTask, so the stats are computed on a board that has
    // already been saved once.
    editor.recalculateStats();
  }

  @Override
  public Completable setUpdateDate(long modifiedTime, String boardId) {
    final var task = new BoardTimestampTask(this, boardId, modifiedTime);
    // Nothing happens until subscription, and then the task runs on the io scheduler; a missing
    // meta.json or a failed update ends the completable with an error.
    return new CompletableFromAction(task)
        .subscribeOn(Schedulers.io());
  }

  @Override
  public void generatePreview(Board board) throws IOException, BoardsRepositoryException {
    final ArrayList<BoardPreviewGenerator.Type> types = new ArrayList<>();
    types.add(BoardPreviewGenerator.Type.MASK);
    types.add(BoardPreviewGenerator.Type.GRAY);
    BoardPreviewGenerator.generate(board, types);
    // Saves the board as part of preview generation, which differs from AnimatedBoardSyncStrategy,
    // where nothing is saved here.
    boardsRepository.saveBoard(board);
  }

  @Override
  public Completable saveBoard(Board board) {
    // The save runs only when the returned completable is subscribed.
    return new CompletableCreate(new MultiTaskAdapter(5, boardsRepository, board));
  }

  @Override
  public CompletableCreate saveRecord(Record record) {
    return new CompletableCreate(new MultiTaskAdapter(6, recordRepository, record));
  }
}
