/*
 * Tests StorageMigrationV1, which moves boards marked PERSONAL_CONTENT, and their records, out of
 * the feed's storage into the user's drawing stores, then records storage version 1. One test
 * calls doWork directly. The other goes through the app's backgrounding listener and a WorkManager
 * built for the test, moves the queued work's start back by its delay, and polls until the work
 * finishes.
 */
package sandbox.art.sandbox.repositories.storage_migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
import rentavia.RentaViaListener;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.repositories.entities.Board;

@RunWith(RobolectricTestRunner.class)
public class StorageMigrationV1Test {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A board as version 0 kept it: in the feed's "boards" directory. */
    private Board saveOld(String id, Board.Property... properties) throws Exception {
        // An empty anonymous subclass gives a BoardStorage rooted at the old "boards" directory.
        BoardStorage boards = new BoardStorage(context.getDir("boards", Context.MODE_PRIVATE)) { };
        Board board = new Board();
        board.setId(id);
        // Width 2 and height 1: one painted cell, 1/2, and one blank cell, 0; the migrated copy
        // must give back this exact text.
        board.setContent(Board.BoardContent.fromFlattened("2,1,1/2,0"));
        board.setPalette(Board.getDefaultPalette());
        board.setProperties(new ArrayList<>(Arrays.asList(properties)));
        // The board's directory must exist before its content and meta are written into it; the
        // assertion also fails if the directory was already there.
        assertTrue(boards.boardDir(id).mkdirs());
        boards.saveContent(board);
        boards.saveMeta(board);
        return board;
    }

    @Test
    public void ownDrawingsAndTheirRecordsMoveToTheUserStoresAndTheVersionIsSet() throws Exception {
        saveOld("own1", Board.Property.PERSONAL_CONTENT);
        saveOld("feed1", Board.Property.NEW);
        // Old-style records of the personal board, with one file inside them to follow across the
        // move.
        File oldRecords = new File(context.getDir("records", Context.MODE_PRIVATE), "own1");
        assertTrue(oldRecords.mkdirs());
        assertTrue(new File(oldRecords, "actions").createNewFile());

        // Runnable::run as the executor runs background work on the calling thread; the remaining
        // parameters are left null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // doWork is called directly, so the migration runs synchronously and must report success.
        assertEquals(ListenableWorker.Result.success(), new StorageMigrationV1(context, params).doWork());

        DrawingStorage drawings = new DrawingStorage(context);
        assertTrue(drawings.listDrawingIds().contains("own1"));
        assertEquals("2,1,1/2,0", drawings.loadBoard("own1").getContent().toFlattened());
        // Moved, not copied: the old directory of own1 is gone.
        assertFalse(new File(context.getDir("boards", Context.MODE_PRIVATE), "own1").exists());
        assertTrue(new File(context.getDir("user_records", Context.MODE_PRIVATE), "own1/actions").exists());
        assertFalse(oldRecords.exists());
        // Boards without PERSONAL_CONTENT stay where they were.
        assertFalse(drawings.listDrawingIds().contains("feed1"));
        assertTrue(new File(context.getDir("boards", Context.MODE_PRIVATE), "feed1/meta.json").exists());
        // The migration writes version 1 to the common preferences; 0 is the default when the key
        // is absent.
        assertEquals(1, context.getSharedPreferences("Common_Preference", Context.MODE_PRIVATE)
                .getInt("STORAGE_VERSION", 0));
    }

    /**
     * The app going to the background (what App.init's RentaViaListener hears) queues the migration
     * in WorkManager, made from this test's application with the app's own configuration; it runs
     * 15 seconds later and moves the user's drawing.
     */
    @Test
    public void goingToTheBackgroundQueuesTheMigrationWhichRunsLater() throws Exception {
        StandInBackend.freshSingletons();
        saveOld("own1", Board.Property.PERSONAL_CONTENT);
        // The application itself provides the configuration, the one the app uses for WorkManager.
        Configuration configuration = ((Configuration.Provider) context).getWorkManagerConfiguration();
        // The current instance is kept so that finally can put it back for other tests.
        WorkManagerImpl earlier = WorkManagerImpl.getInstance();
        WorkManagerImpl manager = new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true);
        // With the delegate set, code that asks WorkManagerImpl for its instance gets this
        // manager.
        WorkManagerImpl.setDelegate(manager);
        try {
            // false reports the background state, and this is what queues the unique work.
            new RentaViaListener(context).onStateChanged(false);

            WorkInfo queued = manager.getWorkInfosForUniqueWork("STORAGE_MIGRATION").get().get(0);
            assertEquals(WorkInfo.State.ENQUEUED, queued.getState());
            // 15 seconds on (WorkManager reads the wall clock, which the test doesn't move): it runs.
            String id = queued.getId().toString();
            assertEquals(15_000L, manager.getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay);
            // Backdating the period start by the whole delay makes the work due now, without the
            // test waiting.
            manager.getWorkDatabase().workSpecDao().setPeriodStartTime(id, System.currentTimeMillis() - 15_000L);
            // Rescheduling makes the manager treat the backdated work as eligible and hand it to
            // its scheduler.
            manager.rescheduleEligibleWork();
            // Polls for up to 100 rounds of 50 ms, about five seconds, idling the main looper each
            // round so that work posted to it can run.
            for (int i = 0; i < 100 && !manager.getWorkInfoById(queued.getId()).get().getState().isFinished(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(WorkInfo.State.SUCCEEDED, manager.getWorkInfoById(queued.getId()).get().getState());
            assertTrue(new DrawingStorage(context).listDrawingIds().contains("own1"));
        } finally {
            // Restores the earlier delegate even if an assertion fails.
            WorkManagerImpl.setDelegate(earlier);
        }
    }
}
