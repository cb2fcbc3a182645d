package sandbox.art.sandbox.repositories.storage_migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import app.store.BoardStorage;
import app.store.DrawingStorage;
import sandbox.art.sandbox.repositories.entities.Board;

@RunWith(RobolectricTestRunner.class)
public class StorageMigrationV1Test {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A board as version 0 kept it: in the feed's "boards" directory. */
    private Board saveOld(String id, Board.Property... properties) throws Exception {
        BoardStorage boards = new BoardStorage(context.getDir("boards", Context.MODE_PRIVATE)) { };
        Board board = new Board();
        board.setId(id);
        board.setContent(Board.BoardContent.fromFlattened("2,1,1/2,0"));
        board.setPalette(Board.getDefaultPalette());
        board.setProperties(new ArrayList<>(Arrays.asList(properties)));
        assertTrue(boards.boardDir(id).mkdirs());
        boards.saveContent(board);
        boards.saveMeta(board);
        return board;
    }

    @Test
    public void ownDrawingsAndTheirRecordsMoveToTheUserStoresAndTheVersionIsSet() throws Exception {
        saveOld("own1", Board.Property.PERSONAL_CONTENT);
        saveOld("feed1", Board.Property.NEW);
        File oldRecords = new File(context.getDir("records", Context.MODE_PRIVATE), "own1");
        assertTrue(oldRecords.mkdirs());
        assertTrue(new File(oldRecords, "actions").createNewFile());

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new StorageMigrationV1(context, params).doWork());

        DrawingStorage drawings = new DrawingStorage(context);
        assertTrue(drawings.listDrawingIds().contains("own1"));
        assertEquals("2,1,1/2,0", drawings.loadBoard("own1").getContent().toFlattened());
        assertFalse(new File(context.getDir("boards", Context.MODE_PRIVATE), "own1").exists());
        assertTrue(new File(context.getDir("user_records", Context.MODE_PRIVATE), "own1/actions").exists());
        assertFalse(oldRecords.exists());
        assertFalse(drawings.listDrawingIds().contains("feed1"));
        assertTrue(new File(context.getDir("boards", Context.MODE_PRIVATE), "feed1/meta.json").exists());
        assertEquals(1, context.getSharedPreferences("Common_Preference", Context.MODE_PRIVATE)
                .getInt("STORAGE_VERSION", 0));
    }
}
