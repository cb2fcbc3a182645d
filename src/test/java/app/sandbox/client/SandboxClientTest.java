/*
 * Runs the app's SandboxClient and BoardsManager against the SandboxServer that StandInBackend
 * starts for each test. Registering a device saves a bearer token and an account id and keeps the
 * built API for reuse. Uploading a drawing stores the submission's id as the board's remote id, so
 * a later upload goes to the same submission.
 */
package app.sandbox.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.boards.AccountRepository;
import app.boards.BoardsManager;
import app.store.DrawingStorage;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.StandInBackend;
import sandboxserver.SandboxServer;

/** The app's client code against the stand-in server started here. */
@RunWith(RobolectricTestRunner.class)
public class SandboxClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SandboxServer server;
    private StandInBackend backend;

    @Before
    public void startServer() throws Exception {
        backend = new StandInBackend();
        server = backend.server;
    }

    @After
    public void stopServer() {
        backend.stop();
        // SandboxClient is a singleton held in a static field; clearing it makes the next test
        // build a client against its own server.
        SandboxClient.instance = null;
    }

    @Test
    public void aNewDeviceGetsATokenAndItsAccountAndKeepsTheApiBuiltForThem() {
        SandboxClient client = SandboxClient.getInstance(context);
        // The first call registers the device, and blockingGet waits for the whole exchange.
        Object api = client.createDeviceSingle().blockingGet();

        Account saved = new AccountRepository(context).getSavedAccount();
        assertNotNull(saved.getBearer());
        assertNotNull(saved.getId());
        assertEquals(saved.getBearer(), client.getAccount().getBearer());
        // A second call returns the same API object instead of registering again.
        assertSame(api, client.createDeviceSingle().blockingGet());
    }

    /** Uploads as the record screen does, waiting on the main thread where the result is observed. */
    private static SubmissionResponseModel upload(BoardsManager manager, Board board) throws Exception {
        // Both success and error complete the future, so an upload error reaches the cast below as
        // a Throwable and fails the test there.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        manager.uploadBoardFile(null, board).subscribe(outcome::complete, outcome::complete);
        // Up to 1000 rounds of 10 ms, about ten seconds, each running the main-looper work due in
        // that time and giving background threads time to answer.
        for (int i = 0; i < 1000 && !outcome.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Does not wait any longer: if the upload has not finished, get throws a TimeoutException.
        return (SubmissionResponseModel) outcome.get(0, TimeUnit.SECONDS);
    }

    @Test
    public void anUploadedDrawingKeepsItsRemoteIdAndALaterUploadReplacesThatSubmission() throws Exception {
        Board board = new Board();
        board.setContent(Board.BoardContent.fromFlattened("2,1,1/1,0"));
        board.setPalette(Board.getDefaultPalette());
        // A 2 by 1 user mask, matching the board's size.
        board.setPreviewUserMask(Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888));
        BoardsManager manager = new BoardsManager(context);
        manager.cache.saveBoard(board);

        SubmissionResponseModel first = upload(manager, board);
        assertNotNull(first.getId());
        // The returned id is persisted, since a fresh DrawingStorage reads it back from the saved
        // board.
        assertEquals(first.getId(), new DrawingStorage(context).loadBoard(board.getId()).getRemoteId());

        SubmissionResponseModel second = upload(manager, board);
        // The second upload reports the first submission's id, so it replaced that submission
        // instead of creating a new one.
        assertEquals(first.getId(), second.getId());
    }
}
