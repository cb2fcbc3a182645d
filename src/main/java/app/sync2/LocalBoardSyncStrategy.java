package app.sync2;

import app.boards.RecordsStore;
import app.events.MultiTaskAdapter;
import app.sandbox.boards.FullBoardEditor;

import io.reactivex.internal.operators.completable.CompletableCreate;

import java.util.ArrayList;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

/**
 * Strategy backed by BoardsRepository for boards and RecordsStore for records.
 */
public final class LocalBoardSyncStrategy extends BoardSyncStrategy {
  public final BoardsRepository boardsRepository;
  public final RecordsStore recordRepository;

  public LocalBoardSyncStrategy(
      ExchangeJsonHelper helper, BoardsRepository boardsRepository, RecordsStore recordRepository) {
    super(helper);
    this.boardsRepository = boardsRepository;
    this.recordRepository = recordRepository;
  }

  @Override
  public void onBoardImported(Board board) {
    // Statistics are recomputed from the imported content rather than taken from the export.
    final FullBoardEditor editor = new FullBoardEditor(board, boardsRepository, recordRepository, false);
    editor.recalculateStats();
  }

  @Override
  public aa.a_2 setModifiedTime(long modifiedTime, String boardId) {
    // The work is done by BoardTimestampTask, which throws if the board's meta.json is missing.
    final var task = new BoardTimestampTask(this, boardId, modifiedTime);
    return new ia.d_2(task)
        .h(ta.a_2.c);
  }

  @Override
  public void generatePreview(Board board) {
    // Builds MASK and GRAY previews and then stores the board, so the board is written before
    // onBoardImported runs.
    final ArrayList<BoardPreviewGenerator.Type> types = new ArrayList<>();
    types.add(BoardPreviewGenerator.Type.MASK);
    types.add(BoardPreviewGenerator.Type.GRAY);
    BoardPreviewGenerator.generate(board, types);
    boardsRepository.updateBoard(board);
  }

  @Override
  public aa.a_2 saveBoard(Board board) {
    return new CompletableCreate(new MultiTaskAdapter(5, boardsRepository, board));
  }

  @Override
  public CompletableCreate saveRecord(Record record) {
    return new CompletableCreate(new MultiTaskAdapter(6, recordRepository, record));
  }
}
