package app.saving;

import android.os.AsyncTask;

import app.core.MultiCallback;
import app.sandbox.boards.FullBoardEditor;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardRecorder;

/**
 * Saves an editor's board off the main thread: first the recorded changes that are pending, then
 * the board itself. The outcome goes back on the main thread to the listener.
 */
public final class BoardSaveTask extends AsyncTask<Void, Void, Throwable> {
    public final FullBoardEditor source;
    public final FullBoardEditor.SaveCallback listener;

    public BoardSaveTask(FullBoardEditor source, FullBoardEditor.SaveCallback listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    protected Throwable doInBackground(Void... voids) {
        Board board = source.board;
        BoardRecorder.RecordedPoint[] records;
        // The pending changes are taken under the editor lock, so painting goes on into a new array.
        synchronized (source.lock) {
            records = source.pendingRecords;
            source.pendingRecords = new BoardRecorder.RecordedPoint[0];
        }
        try {
            if (records.length > 0) {
                source.previewStore.saveBoardRecords(board, records);
                records = new BoardRecorder.RecordedPoint[0];
            }
            source.boardsRepository.saveBoard(board);
            source.needsSave = false;
            board.setPaletteChanged(false);
            return null;
        } catch (Exception e) {
            // Records the recorder can't encode would fail every later save, so only those are dropped.
            if (!(e.getCause() instanceof BoardRecorder.BoardRecorderException)) {
                synchronized (source.lock) {
                    BoardRecorder.RecordedPoint[] newer = source.pendingRecords;
                    BoardRecorder.RecordedPoint[] merged =
                            new BoardRecorder.RecordedPoint[records.length + newer.length];
                    System.arraycopy(records, 0, merged, 0, records.length);
                    System.arraycopy(newer, 0, merged, records.length, newer.length);
                    source.pendingRecords = merged;
                }
            }
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        new MultiCallback(this, 0).onResult(error, source.board);
    }
}
