/*
 * Opens RecordFragment inside a plain FragmentActivity for a 4 x 4 board that is saved before each
 * test along with a three-step record, then drives its share, wallpaper and submit buttons.
 * Graphics run in native mode, so bitmaps hold real pixels that the tests can sample. The Config
 * swaps in shadows for video encoding, media scanning and the wallpaper service, and the wallpaper
 * test reads the kept bitmap back from that shadow. Because the fragment loads and exports off the
 * main thread, waitFor polls each condition while draining the main looper. Each test calls
 * openRecord before touching the fragment, and the StandInBackend answers the submit upload and
 * serves the stored picture.
 */
package sandbox.art.sandbox.activities.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.boards.AppServices;
import app.bootstrap.App;
import app.video.HostMediaScanner;
import app.video.HostVideoEncoder;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.utils.BoardRecorder;

/** The record screen of a coloured board, as a board screen opens it: its share and wallpaper tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostVideoEncoder.class, HostMediaScanner.class,
        RecordFragmentTest.HostWallpaperService.class})
public class RecordFragmentTest {

    /**
     * The device's wallpaper service. Robolectric's own WallpaperManager shadow can't load on this
     * SDK (it names android.app.wallpaper.WallpaperDescription, a class of SDK 36), so this one
     * keeps the bitmap set on the home screen.
     */
    @Implements(WallpaperManager.class)
    public static class HostWallpaperService {
        /**
         * Holds the last bitmap set with FLAG_SYSTEM; a call made only for the lock screen leaves
         * it unchanged.
         */
        public Bitmap home;

        @Implementation
        protected void clear() {
            // Clearing drops the kept bitmap, so a later read sees null until a new one is set.
            home = null;
        }

        /**
         * Shadows the four-argument setBitmap. The which argument is a bit set, so the bitmap is
         * kept only when the FLAG_SYSTEM bit is on. The method returns 1 whatever was set.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                home = bitmap;
            }
            return 1;
        }
    }

    private StandInBackend backend;
    private Board board;
    private FragmentActivity activity;
    private RecordFragment fragment;

    // Checks the condition first, then sleeps 10 ms and idles the main looper on each round, so
    // results that background work posts back get to run. It fails with "timed out" once 30
    // seconds have passed since the call.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A coloured 4 x 4 board, stored with its record. */
    @Before
    public void storeAColouredBoard() throws Exception {
        // All stores and the backend in this setup are built from this one Application.
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: the app's singletons and stores start from this application
        App.init(app);
        backend = new StandInBackend();

        board = new Board();
        board.setId("record-test");
        // coloured: red but for a green top right cell and a blue bottom left one
        Board.BoardPixel[][] pixels = new Board.BoardPixel[4][4];
        for (Board.BoardPixel[] column : pixels) {
            // Arrays.fill puts the same red BoardPixel object into every cell of a column. The two
            // cells below get objects of their own, so their colours do not spread to other cells.
            Arrays.fill(column, new Board.BoardPixel(1, 1, true));
        }
        // The outer index is the column and the inner one the row. So [3][0] is the top right
        // cell, with colour index 2 (green), and [0][3] is the bottom left cell, with index 3
        // (blue), per the palette below.
        pixels[3][0] = new Board.BoardPixel(2, 2, true);
        pixels[0][3] = new Board.BoardPixel(3, 3, true);
        board.setContent(new Board.BoardContent(pixels));
        board.setPalette(Arrays.asList(new Board.PaletteColor(1, Color.RED), new Board.PaletteColor(2, Color.GREEN),
                new Board.PaletteColor(3, Color.BLUE)));
        // The MASK preview is generated before the save, so the stored board includes it.
        BoardPreviewGenerator.generate(board, Arrays.asList(BoardPreviewGenerator.Type.MASK));
        AppServices.getBoardsRepository(app).saveBoard(board);
        // The three recorded points match the content: green at (3, 0), red at (0, 0) and blue at
        // (0, 3), each with its palette index.
        AppServices.getDefaultRecordStore(app).saveBoardRecords(board, new BoardRecorder.RecordedPoint[]{
                new BoardRecorder.RecordedPoint(3, 0, 2), new BoardRecorder.RecordedPoint(0, 0, 1),
                new BoardRecorder.RecordedPoint(0, 3, 3)});
        // A bare FragmentActivity hosts the fragment, so no board screen runs around it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The record screen of the board: of a board from the feed, or personal as the drawing screen opens it. */
    private void openRecord(boolean personal) throws InterruptedException {
        // personal selects between a feed board and a drawing; the other arguments are passed as
        // false and null.
        fragment = RecordFragment.newInstance(board.getId(), personal, false, null, null);
        // commitNow attaches the fragment before it returns, so its views exist. The board itself
        // is still loaded later, which is why the wait follows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.board != null);
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void theShareIntentCarriesTheExportedVideo() throws Exception {
        openRecord(false);
        // Registers a video/avc encoder with buffer sizes of 16 and a codec callback that does
        // nothing, so the export can obtain an encoder under Robolectric.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> { }));
        fragment.recordHolder.defaultButton.performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] video = Files.readAllBytes(fragment.videoFile.toPath());
        assertTrue(video.length > 0);
        // Comparing the bytes shows that the shared stream holds the same content as
        // fragment.videoFile, not just that some file exists.
        assertArrayEquals(video, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    @Test
    public void theWallpaperButtonSetsTheBoardAsTheHomeScreen() throws Exception {
        openRecord(false);
        fragment.recordHolder.wallpaperButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.wallpaper_successfully_installed), ShadowToast.getTextOfLatestToast());

        // Shadow.extract returns this test's HostWallpaperService for the manager; its home field
        // holds what the button set.
        Bitmap wallpaper = ((HostWallpaperService) Shadow.extract(WallpaperManager.getInstance(activity))).home;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, wallpaper.getWidth());
        // the board, scaled to the screen's width, fills the middle
        int top = (wallpaper.getHeight() - width) / 2;
        // Samples the centre of three cells. For a width of 1080, the 4 x 4 board has 270-pixel
        // cells, so the samples fall 135 and 945 pixels from the left and from top.
        assertEquals(Color.RED, wallpaper.getPixel(width / 8, top + width / 8));
        assertEquals(Color.GREEN, wallpaper.getPixel(width * 7 / 8, top + width / 8));
        assertEquals(Color.BLUE, wallpaper.getPixel(width / 8, top + width * 7 / 8));
    }

    /** A user without a name is asked for one first; then the board goes to the community. */
    @Test
    public void submitAsksANewUserForANameAndSendsTheBoardToTheServer() throws Exception {
        openRecord(true);
        // The account is waited for as well, since the click below must find it loaded to decide
        // on the name dialog.
        waitFor(() -> fragment.account != null);
        fragment.recordHolder.submitButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("Painter");
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The board only has a remote id after the submission has gone through.
        waitFor(() -> fragment.board.getRemoteId() != null);

        assertEquals("Painter", fragment.accountRepository.getSavedAccount().getUsername());
        // the server keeps the board's picture under the id the board now holds
        try (InputStream in = new URL(backend.server.baseUrl() + "files/submissions/" + fragment.board.getRemoteId() + ".png").openStream()) {
            Bitmap submitted = BitmapFactory.decodeStream(in);
            // The corners are checked, top right green and bottom left blue, so the result holds
            // at whatever scale the picture was stored.
            assertEquals(Color.GREEN, submitted.getPixel(submitted.getWidth() - 1, 0));
            assertEquals(Color.BLUE, submitted.getPixel(0, submitted.getHeight() - 1));
        }
        // The board is read back from the repository, which shows the remote id was saved and not
        // only set on the fragment's copy.
        assertEquals(fragment.board.getRemoteId(),
                AppServices.getBoardsRepository(activity).getBoard(board.getId()).blockingGet().getRemoteId());
    }
}
