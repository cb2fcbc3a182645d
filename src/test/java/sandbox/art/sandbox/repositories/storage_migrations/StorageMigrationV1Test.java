package sandbox.art.sandbox.repositories.storage_migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.boards.RecordStore;
import app.store.BoardStorage;
import app.store.DrawingStorage;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardRecorder;

@RunWith(RobolectricTestRunner.class)
public class StorageMigrationV1Test {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A board as version 0 kept it: in the feed's "boards" store, its records in the default store. */
    private Board storeOld(String id, boolean personal) throws Exception {
        Board board = new Board();
        board.setId(id);
        board.setContent(Board.BoardContent.fromFlattened("2,1,1,2/2"));
        board.setPalette(Board.getDefaultPalette());
        if (personal) {
            board.setProperties(Collections.singletonList(Board.Property.PERSONAL_CONTENT));
        }
        BoardStorage feedStore = new BoardStorage(context.getDir("boards", Context.MODE_PRIVATE)) { };
        assertTrue(feedStore.boardDir(id).mkdirs());
        feedStore.saveContent(board);
        feedStore.saveMeta(board);
        RecordStore.create(context, "default").saveBoardRecords(board,
                new BoardRecorder.RecordedPoint[] {new BoardRecorder.RecordedPoint(0, 0, 2)});
        return board;
    }

    @Test
    public void ownDrawingsAndTheirRecordsMoveToTheDrawingsStoreAndTheVersionIsRaised() throws Exception {
        storeOld("own", true);
        storeOld("feed", false);
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);

        assertEquals(ListenableWorker.Result.success(), new StorageMigrationV1(context, params).doWork());

        DrawingStorage drawings = new DrawingStorage(context);
        assertEquals(Collections.singletonList("own"), drawings.listDrawingIds());
        assertEquals("2,1,1,2/2", drawings.loadBoard("own").getContent().toFlattened());
        RecordStore userRecords = RecordStore.create(context, "user");
        RecordStore feedRecords = RecordStore.create(context, "default");
        assertEquals(1, userRecords.readRecord("own").getActions().length);
        assertNull(feedRecords.readRecord("own"));
        // The feed's boards and records stay where they were.
        assertTrue(new BoardStorage(context.getDir("boards", Context.MODE_PRIVATE)) { }.listIds().contains("feed"));
        assertFalse(new BoardStorage(context.getDir("boards", Context.MODE_PRIVATE)) { }.listIds().contains("own"));
        assertEquals(1, feedRecords.readRecord("feed").getActions().length);
        assertEquals(1, context.getSharedPreferences("Common_Preference", Context.MODE_PRIVATE).getInt("STORAGE_VERSION", 0));
    }
}
