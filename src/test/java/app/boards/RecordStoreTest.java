/*
 * Exercises RecordStore, which keeps a board's recorded colouring points under the board's id. Two
 * saves for one board add up to a single record whose actions decode back in the order they were
 * saved. Deleting the record makes a later read return null. A point whose colour index the
 * encoder cannot hold makes the save throw.
 */
package app.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardRecorder;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void appendedActionsReadBackInOrderAndADeletedRecordIsGone() throws Exception {
        RecordStore store = RecordStore.create(RuntimeEnvironment.getApplication(), "default");
        Board board = new Board();
        board.setId("b1");
        store.saveBoardRecords(board, new BoardRecorder.RecordedPoint[]{new BoardRecorder.RecordedPoint(1, 2, 3)});
        // A second save adds to the record rather than replacing it, as the decoded count of two
        // shows.
        store.saveBoardRecords(board, new BoardRecorder.RecordedPoint[]{new BoardRecorder.RecordedPoint(4, 5, 6)});

        Record record = store.readRecord("b1");
        assertEquals("b1", record.getId());
        List<BoardRecorder.RecordedPoint> points = BoardRecorder.decode(record.getActions());
        assertEquals(2, points.size());
        // Index 1 is the later save, (4, 5, 6): its first argument comes back as x and its third
        // as the colour index.
        assertEquals(4, points.get(1).x);
        assertEquals(6, points.get(1).colorIndex);

        // True here because there was a record to delete.
        assertTrue(store.deleteRecords("b1"));
        assertNull(store.readRecord("b1"));
    }

    @Test
    public void aColorTheEncoderCannotHoldIsRefused() {
        RecordStore store = RecordStore.create(RuntimeEnvironment.getApplication(), "user");
        Board board = new Board();
        board.setId("b2");
        // 200 is the only value that differs from the accepted saves, and it is rejected before
        // anything is stored.
        assertThrows(RecordsRepositoryException.class, () -> store.saveBoardRecords(board,
                new BoardRecorder.RecordedPoint[]{new BoardRecorder.RecordedPoint(0, 0, 200)}));
    }
}
