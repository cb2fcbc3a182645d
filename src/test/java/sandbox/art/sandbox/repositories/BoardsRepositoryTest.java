/*
 * Tests BoardsRepository against the server that StandInBackend starts for each test. It covers a
 * board fetched, edited, saved and then read back once the server is down, and the feed loaded in
 * two pages linked by a cursor. It also covers an unknown bearer token that fails the load and
 * posts an AuthEvent. Callback-style calls are bridged to a CompletableFuture by into and read by
 * await, so each test blocks until the callback fires.
 */
package sandbox.art.sandbox.repositories;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static sandbox.art.sandbox.StandInBackend.SUN;
import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.boards.AccountRepository;
import app.bootstrap.TrackerHolder;
import app.events.AuthEvent;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.StandInBackend;
import sandboxserver.SandboxServer;

/** The boards of the feed against the stand-in server started here, and their storage on disk. */
@RunWith(RobolectricTestRunner.class)
public class BoardsRepositoryTest {

    /**
     * The Robolectric application context, shared by every repository in a test, so they all read
     * and write the same private storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SandboxServer server;
    private StandInBackend backend;

    @Before
    public void startServer() throws Exception {
        // A fresh backend for each test; its server is kept so a test can stop it midway and force
        // reads from disk.
        backend = new StandInBackend();
        server = backend.server;
    }

    @After
    public void stopServer() {
        backend.stop();
        // Clearing the static client makes the next test build a client for its own server instead
        // of reusing this one.
        SandboxClient.instance = null;
    }

    /** The callback's outcome: the result, or the error. */
    private static Object await(CompletableFuture<Object> outcome) throws Exception {
        // Waits at most ten seconds, so a callback that never fires ends the test with a
        // TimeoutException instead of hanging it.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    private static app.boards.ResultCallback into(CompletableFuture<Object> outcome) {
        // The error wins: a non-null error completes the future with the error itself, so callers
        // tell failure from success by the type that await returns.
        return (error, result) -> outcome.complete(error != null ? error : result);
    }

    @Test
    public void aBoardFromTheBackendIsStoredAndLoadsBackOfflineWithItsProgress() throws Exception {
        Board board = new BoardsRepository(context).getBoard(HEART).blockingGet();
        assertEquals("#E53935", board.getPalette().get(1).getColor());
        board.getContent().get(3, 1).setUserColorIndex(1);
        board.getContent().get(3, 1).setOverwritten(true);
        // An 8x8 mask is set so the reload can show that the preview mask is stored too.
        board.setPreviewUserMask(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        CompletableFuture<Object> saved = new CompletableFuture<>();
        new BoardsRepository(context).saveBoardAsync(board, into(saved));
        // The save completes with the same board object it was given.
        assertEquals(board, await(saved));
        // With the server stopped, the next getBoard can only succeed from what the save wrote to
        // disk.
        server.stop();

        // A new repository instance, so the result does not come from the object that did the
        // save.
        Board loaded = new BoardsRepository(context).getBoard(HEART).blockingGet();
        assertEquals(board.getContent().toFlattened(), loaded.getContent().toFlattened());
        assertTrue(loaded.getContent().get(3, 1).isOverwritten());
        assertEquals(board.getPalette().size(), loaded.getPalette().size());
        // The NEW property the fetched board had survives the save and reload.
        assertTrue(loaded.hasProperty(Board.Property.NEW));
        assertEquals(8, loaded.getPreviewUserMask().getWidth());
    }

    @Test
    public void theFeedComesInPagesThatTheIndexKeepsInOrder() throws Exception {
        BoardsRepository repository = new BoardsRepository(context);
        CompletableFuture<Object> first = new CompletableFuture<>();
        repository.loadBoardLists(null, 0, 40, true, null, into(first));
        BoardRepository page = (BoardRepository) await(first);
        assertEquals(List.of(HEART, TREE, SUN), page.getBoardIds());
        // The next page's cursor is FLOWER, the id of the first board not yet returned.
        assertEquals(FLOWER, page.nextCursor);

        CompletableFuture<Object> second = new CompletableFuture<>();
        // Passing that cursor back returns the remaining board.
        repository.loadBoardLists(page.nextCursor, 1, 40, true, null, into(second));
        BoardRepository last = (BoardRepository) await(second);
        assertEquals(List.of(FLOWER), last.getBoardIds());
        // A null cursor marks the last page.
        assertNull(last.nextCursor);
        // The index of the same repository collects the ids of both pages in the order they
        // arrived.
        assertEquals(List.of(HEART, TREE, SUN, FLOWER), new ArrayList<>(repository.boardIndex.boardIds));
    }

    /** The URLs of the posted 401s, as the main screen receives them. */
    public static final class AuthEvents {
        /**
         * Copy-on-write because the subscriber may be called on the thread that posts the event
         * while the test thread reads the list.
         */
        final List<String> refused = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAuthEvent(AuthEvent event) {
            // Only 401 refusals are recorded; events with any other status are ignored.
            if (event.statusCode == 401) {
                refused.add(event.url);
            }
        }
    }

    @Test
    public void aTokenTheServerDoesNotKnowFailsThePageAndPostsA401() throws Exception {
        Account account = new Account();
        // A token that the server has no record of.
        account.setBearer("unknown-token");
        new AccountRepository(context).saveAccount(account);
        AuthEvents events = new AuthEvents();
        TrackerHolder.getInstance().register(events);
        try {
            CompletableFuture<Object> outcome = new CompletableFuture<>();
            new BoardsRepository(context).loadBoardLists(null, 0, 40, true, null, into(outcome));
            Object error = await(outcome);
            assertTrue(String.valueOf(error), error instanceof BoardsRepositoryException);
            // At least one refused URL must be the boards listing request.
            assertTrue(events.refused.toString(), events.refused.stream().anyMatch(url -> url.contains("/boards?")));
        } finally {
            // Unregistering in finally stops this subscriber from collecting events in later
            // tests, even when an assertion fails.
            TrackerHolder.getInstance().unregister(events);
        }
    }
}
