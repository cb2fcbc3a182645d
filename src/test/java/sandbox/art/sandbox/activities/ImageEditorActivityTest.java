/*
 * Robolectric tests for turning a picture into a board through the image editor. png writes a
 * bitmap into the cache, open starts the editor on that file's URI, and waitFor drives the main
 * looper until a condition holds, because decoding, filtering and saving finish on other threads
 * and post back. The tests cover the whole path from the main screen's import menu, the size and
 * palette of the saved board, and the refusal of a file that isn't a picture and of a one-colour
 * picture. Each test runs against its own StandInBackend.
 */
package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.boards.AppServices;
import app.boards3.ColoredBoardsFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

/** A photo becomes a board through the image editor, as the main screen's "+" opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {

    private StandInBackend backend;
    /**
     * The Robolectric application, used for cache files, string lookups and the boards repository.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    /**
     * Polls for up to 20 seconds, failing with "timed out"; the condition is checked first, so one
     * that already holds returns without draining the looper.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Background results reach the main looper, which Robolectric runs only when asked, so
            // without this no condition would ever become true.
            ShadowLooper.idleMainLooper();
        }
    }

    private ImageEditorActivity open(File photo) {
        // A file URI, the same form the picker result below carries.
        Intent intent = new Intent(context, ImageEditorActivity.class).setData(Uri.fromFile(photo));
        return Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
    }

    private File png(Bitmap bitmap) throws Exception {
        // Always the same name, so each call overwrites the previous photo.
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the editor gets these exact
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The main screen's import item asks for the photo, opens it in the editor, and "My works" lists the new board. */
    @Test
    public void aPhotoPickedFromTheMainScreenBecomesABoardInMyWorks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_import, 0);
        // Robolectric records the picker request instead of showing it; the test answers it below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Two flat halves, red and blue, give the editor more than one colour, unlike the
                // grey picture of the refusal test.
                photo.setPixel(x, y, x < 32 ? Color.RED : Color.BLUE);
            }
        }
        // Delivered against the picker's own intent, so the main screen takes it as that request's
        // answer.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(photo))));

        Intent edit = shadowOf(main).getNextStartedActivity();
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit).setup().get();
        // Clicking before both a filtered preview and an enabled button exist would test nothing.
        waitFor(() -> editor.binding.filterImageView.getFilteredBitmap() != null && editor.binding.actionButton.isEnabled());
        editor.binding.actionButton.performClick();
        waitFor(editor::isFinishing);

        // The editor returns the saved board's id under this extra.
        String id = shadowOf(editor).getResultIntent().getStringExtra("IMAGE_EDITOR_BOARD_ID");
        // Page 2 of the pager is "My works"; its adapter loads asynchronously, so the wait is for
        // the id to appear in section 0.
        ColoredBoardsFragment myWorks = (ColoredBoardsFragment) main.pagerAdapter.getFragment(2);
        waitFor(() -> myWorks.adapter.indexOfItem(0, id) >= 0);
    }

    @Test
    public void createMakesABoardOfTheChosenSizeAndColoursAndSavesIt() throws Exception {
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                // Every channel varies (red x*255/160 from 0 to 253, green y*2 up to 238, blue
                // (x+y)%256), so the picture has far more colours than a board keeps.
                photo.setPixel(x, y, Color.rgb(x * 255 / 160, y * 2, (x + y) % 256));
            }
        }
        ImageEditorActivity activity = open(png(photo));
        waitFor(() -> activity.sourceBitmap != null);
        // Both bars at their lowest; the 32-cell width and the limit of 8 colours asserted below
        // are what these settings are expected to give.
        activity.binding.sizeBar.setProgress(0);
        activity.binding.colorsBar.setProgress(0);
        // A preview from the default settings may already exist, so the wait is for one at the new
        // width of 32.
        waitFor(() -> activity.binding.filterImageView.getFilteredBitmap() != null
                && activity.binding.filterImageView.getFilteredBitmap().getWidth() == 32
                && activity.binding.actionButton.isEnabled());

        activity.binding.actionButton.performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("IMAGE_EDITOR_BOARD_ID");
        BoardsRepository boards = AppServices.getBoardsRepository(context);
        // read back from the board's directory, as the lists load it
        File dir = boards.getBoardDir(id);
        Board board = boards.loadBoardMeta(dir);
        Board.BoardContent content = boards.serializer.load(dir);
        assertEquals(32, content.getWidth());
        assertEquals(32, content.getHeight());
        int colours = board.getPalette().size();
        // More than one colour shows the gradient wasn't flattened; at most 8 matches the lowest
        // colours setting.
        assertTrue(colours + " colours", colours > 1 && colours <= 8);
    }

    /** A file that is no picture, and a picture of one colour, make no board. */
    @Test
    public void aWrongOrEmptyImageIsRefused() throws Exception {
        // A .png name with text inside, so the decode itself fails, not a name check.
        File text = new File(context.getCacheDir(), "notes.png");
        Files.write(text.toPath(), "not a picture".getBytes());
        ImageEditorActivity wrong = open(text);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.default_error_text), ShadowToast.getTextOfLatestToast());
        // The failed decode leaves no source bitmap.
        assertEquals(null, wrong.sourceBitmap);

        // Without clearing, the next wait would pass at once on the first toast.
        ShadowToast.reset();
        Bitmap grey = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Every pixel the same grey.
        grey.eraseColor(Color.GRAY);
        ImageEditorActivity empty = open(png(grey));
        waitFor(() -> empty.binding.filterImageView.getFilteredBitmap() != null && empty.binding.actionButton.isEnabled());
        empty.binding.actionButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.default_error_text), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(empty.isFinishing());
    }
}
