/*
 * Shifts the recorded drawing steps of the fragment's current board by a fixed offset once a save
 * finishes. onDone reads the board's record through the navigator's repository and decodes its
 * actions into points. It moves each point by dx and dy and keeps only those that still fall
 * inside the board content. It deletes the old records, hands the kept points to the board editor
 * as pending records, and then asks the editor to save. A decoding or repository failure is
 * logged, and nothing further is saved.
 */
package app.animation.fragments;

import java.util.ArrayList;

import app.sandbox.boards.BoardEditor;
import app.sandbox.boards.FrameNavigator;
import app.sandbox.boards.FullBoardEditor;
import app.logging.Logger2;

import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardRecorder;

public final class ActionShiftTask implements FullBoardEditor.SaveCallback {
    public final FrameAnimationFragment fragment;
    public final int dx;
    public final int dy;

    @Override
    public final void onDone() {
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        int i = this.dx;
        int i2 = this.dy;
        FrameNavigator frameNavigator = frameAnimationFragment.frameNavigator;
        BoardEditor fullBoardEditor = frameAnimationFragment.boardService;
        Exception exception;
        try {
            Board board = fullBoardEditor.board;
            Record record = frameNavigator.recordsRepository.readRecord(board.getId());
            // A missing record, or a record with null actions, is treated as an empty action array
            // instead of failing.
            ArrayList list = BoardRecorder.decode(record != null && record.getActions() != null ? record.actions
                    : new long[0]);
            ArrayList shifted = new ArrayList<>();
            // Move every recorded step by the offset and drop the ones that leave the board
            for (BoardRecorder.RecordedPoint step : (ArrayList<BoardRecorder.RecordedPoint>) list) {
                int x = step.x + i;
                int y = step.y + i2;
                Board.BoardContent content = board.getContent();
                // Both bounds include the last column and row: on a board 10 wide, a step at x 9
                // with dx 1 becomes 10 and is dropped, while dx -1 gives 8 and it is kept.
                if (x >= 0 && y >= 0 && x <= content.getWidth() - 1 && y <= content.getHeight() - 1) {
                    shifted.add(new BoardRecorder.RecordedPoint(x, y, step.colorIndex));
                }
            }
            // Deletion comes before the new steps are set, so if it throws, pendingRecords stays
            // as it was and save is never called.
            frameNavigator.recordsRepository.deleteRecords(board.getId());
            BoardRecorder.RecordedPoint[] steps = (BoardRecorder.RecordedPoint[]) shifted.toArray(new BoardRecorder.RecordedPoint[shifted.size()]);
            // pendingRecords is written under the editor's lock.
            synchronized (fullBoardEditor.lock) {
                fullBoardEditor.pendingRecords = steps;
            }
            fullBoardEditor.save(null);
            return;
        } catch (BoardRecorder.BoardRecorderException e) {
            exception = e;
        } catch (RecordsRepositoryException e) {
            exception = e;
        }
        Logger2.log(exception);
    }

    public ActionShiftTask(FrameAnimationFragment frameAnimationFragment, int i, int i2) {
        this.fragment = frameAnimationFragment;
        this.dx = i;
        this.dy = i2;
    }
}
