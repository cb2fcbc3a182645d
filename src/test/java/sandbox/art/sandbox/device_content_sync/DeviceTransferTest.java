/*
 * Tests moving device content through the settings transfer row, where list option 0 exports and
 * shows a QR code and option 1 scans a code and imports. The round-trip test first builds content:
 * a partly coloured feed board, a board imported from a photo, a collection holding both, and a
 * drawing. It exports, decodes the QR bitmap back to the transfer id, then wipes the data
 * directories, stores and client to act as an empty device, imports, and compares the result. The
 * other two tests cover an export with nothing saved and an import whose uploaded file is not a
 * zip. Each test gets a fresh StandInBackend, and every wait goes through StandInBackend.await.
 */
package sandbox.art.sandbox.device_content_sync;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.boards.AppServices;
import app.callbacks.BoardCallable;
import app.callbacks.UploadRequestFunction;
import app.sandbox.boards.AnimatedBoardEditor;
import app.sandbox.boards.FullBoardEditor;
import app.sandbox.client.SandboxClient;
import app.store.CollectionStorage;
import app.ui.FileUtils2;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.QRCodeScannerActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.models.StateTransferModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * The device content sent from the settings screen (export, archive, upload, QR code) and received
 * from the code on an empty device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransferTest {

    /**
     * The same Application is used throughout, also after the wipe, so the empty device is this
     * process with its storage cleared.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Opens settings and scrolls the transfer row into place, because the holder lookup needs a
     * laid-out row. It clicks the row and then picks the given option in the list dialog.
     */
    private static SettingsActivity chooseTransfer(int option) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StandInBackend.await(() -> settings.adapter != null);
        int row = settings.adapter.indexOfKey(SettingsActivity.KEY_TRANSFER);
        settings.recyclerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        settings.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        return settings;
    }

    private static boolean showsMessage(int message) {
        // The message view is null-checked because the latest dialog may have no
        // android.R.id.message, as with the dialog showing the code image.
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text != null && text.getText().toString().equals(RuntimeEnvironment.getApplication().getString(message));
    }

    /** The transfer id the other device reads from the QR code dialog: its modules, read at their centres. */
    private static String scanCode() throws Exception {
        Bitmap code = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image)).getDrawable()).getBitmap();
        int size = code.getWidth();
        // Counts black pixels along the top row from the left edge. This relies on the bitmap
        // having no margin, so that the first black run is the width of the corner finder pattern.
        int finder = 0;
        while (code.getPixel(finder, 0) == Color.BLACK) {
            finder++;
        }
        // The corner's finder pattern is seven modules wide.
        int modules = Math.round(7f * size / finder);
        BitMatrix bits = new BitMatrix(modules);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                // Each module is sampled at its centre, (x + 0.5) * size / modules, away from its
                // edges. Only pixels that are exactly black count as set.
                if (code.getPixel((int) ((x + 0.5f) * size / modules), (int) ((y + 0.5f) * size / modules)) == Color.BLACK) {
                    bits.set(x, y);
                }
            }
        }
        // ZXing's Decoder reads the module matrix directly, with no detection step, and the
        // decoded text is the transfer id.
        return new Decoder().decode(bits).getText();
    }

    /** The board from the server with twelve of its pixels coloured and saved by the editor. */
    private Board colourInPart(String id) throws Exception {
        BoardsRepository boards = AppServices.getBoardsRepository(application);
        Board board = boards.getBoard(id).blockingGet();
        FullBoardEditor editor = new FullBoardEditor(board, boards, AppServices.getDefaultRecordStore(application), false);
        // Walks cells row by row, treating rows as 8 cells wide (x = i % 8, y = i / 8); for
        // example, i = 10 is cell (2, 1). Cells whose origin colour is 0 are skipped, and the
        // first twelve others are painted with their own colour. The loop ends only after twelve
        // paints.
        for (int i = 0, painted = 0; painted < 12; i++) {
            int colour = board.getContent().get(i % 8, i / 8).getOriginColorIndex();
            if (colour != 0) {
                editor.paintPixel(i % 8, i / 8, colour);
                painted++;
            }
        }
        editor.save(null);
        // The wait holds until the stored board's stat counts all twelve painted cells, and only
        // then is the board returned.
        StandInBackend.await(() -> boards.findBoard(id).getStat().getNonZeroPixelsColored() == 12);
        return board;
    }

    /** A board made from a photo in the image editor, as the main screen's import opens it. */
    private String importPhoto() throws Exception {
        // i % 64 is the column, so the 64 x 64 photo is red on its left half and blue on its right
        // half.
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 64 < 32 ? Color.RED : Color.BLUE;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
        File file = new File(application.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor gets the file's URI as its intent data, as an import hands over the chosen
        // image.
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
                new Intent(application, ImageEditorActivity.class).setData(Uri.fromFile(file))).setup().get();
        // Both the filtered preview and an enabled action button are awaited, so the click has a
        // picture to turn into a board.
        StandInBackend.await(() -> editor.binding.filterImageView.getFilteredBitmap() != null && editor.binding.actionButton.isEnabled());
        editor.binding.actionButton.performClick();
        StandInBackend.await(editor::isFinishing);
        // The new board's id comes back in the result intent under IMAGE_EDITOR_BOARD_ID.
        return shadowOf(editor).getResultIntent().getStringExtra("IMAGE_EDITOR_BOARD_ID");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSentContentComesBackOnAnEmptyDevice() throws Exception {
        // A feed board coloured in part, as the colouring screen's editor saves it, and a board
        // made from a photo, in a collection; and the first drawing of "My art" with a pixel drawn,
        // as the drawing screen's editor saves it.
        Board heart = colourInPart(HEART);
        String photo = importPhoto();
        BoardCollection trip = new BoardCollection();
        trip.setName("Trip");
        trip.addBoardId(HEART);
        trip.addBoardId(photo);
        Board drawing = (Board) new BoardCallable(1, AppServices.getRawStore(application), application).call();
        AnimatedBoardEditor pen = new AnimatedBoardEditor(drawing, AppServices.getRawStore(application), AppServices.getUserRecordStore(application));
        pen.paintPixel(2, 2, 1);
        // The editor reports the end of save through a callback. The AtomicBoolean lets await see
        // that flag whatever thread runs the callback.
        AtomicBoolean drawn = new AtomicBoolean();
        pen.save(() -> drawn.set(true));
        StandInBackend.await(drawn::get);
        // The collection's stored ids are polled below, so the collection is saved before the
        // export gathers the content.
        AppServices.getDataStore(application).updateCollection(trip).subscribe();
        StandInBackend.await(() -> !AppServices.getDataStore(application).collectionClient.listCollectionIds().isEmpty());

        // Option 0 exports. The wait below holds until the dialog shows the code image, which
        // scanCode then reads.
        chooseTransfer(0);
        StandInBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        String transfer = scanCode();

        // The other device: nothing stored, a new account.
        for (File dir : application.getDataDir().listFiles((parent, name) -> name.startsWith("app_") || name.equals("files"))) {
            FileUtils2.deleteRecursively(dir);
        }
        // After the directories are deleted, freshStores and the cleared SandboxClient.instance
        // replace the in-memory stores and the client, so nothing held by the first device carries
        // over.
        StandInBackend.freshStores();
        SandboxClient.instance = null;
        SettingsActivity settings = chooseTransfer(1);
        Intent scanner = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The scanned text is returned as the scanner's result, and the confirmation dialog that
        // follows is accepted.
        shadowOf(settings).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(QRCodeScannerActivity.EXTRA_CODE, transfer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.await(() -> showsMessage(R.string.sync_done_message));

        // Each board comes back under its own id (the photo's too, which is no backend id), and the
        // collection holds them in the same order.
        CollectionStorage collections = AppServices.getDataStore(application).collectionClient;
        // Exactly one collection is expected after the import.
        assertEquals(1, collections.listCollectionIds().size());
        BoardCollection collection = collections.loadCollection(collections.listCollectionIds().get(0));
        assertEquals("Trip", collection.getName());
        assertEquals(Arrays.asList(HEART, photo), collection.getBoardIds());
        BoardsRepository received = AppServices.getBoardsRepository(application);
        // Contents are compared in flattened form. The heart must carry its twelve painted cells,
        // and the drawing is read from the raw store's cache under its original id.
        assertEquals(heart.getContent().toFlattened(), received.findBoard(HEART).getContent().toFlattened());
        assertEquals(drawing.getContent().toFlattened(),
                AppServices.getRawStore(application).cache.loadBoard(drawing.getId()).getContent().toFlattened());
    }

    @Test
    public void anExportWithNothingToSendIsRefused() throws Exception {
        chooseTransfer(0);

        // With nothing stored, the export shows a refusal message instead of a QR image.
        StandInBackend.await(() -> showsMessage(R.string.sync_nothing_to_transfer_message));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.image));
    }

    @Test
    public void anArchiveOfAWrongKindIsRefused() throws Exception {
        // A transfer whose file is no zip, uploaded as the exporter uploads its archive.
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "no archive of pictures");
        // The text body goes through the same device creation and UploadRequestFunction the
        // exporter uses. The import therefore gets a transfer whose file is plain text.
        StateTransferModel transfer = ((Single<StateTransferModel>) SandboxClient.getInstance(application).createDeviceSingle()
                .flatMap(new UploadRequestFunction(text, 0))).blockingGet();

        SettingsActivity settings = chooseTransfer(1);
        Intent scanner = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(QRCodeScannerActivity.EXTRA_CODE, transfer.id));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is shown as the generic error toast, not as a message in a dialog.
        StandInBackend.await(() -> application.getString(R.string.default_error_text).equals(ShadowToast.getTextOfLatestToast()));
        // The import's last step ends it (the storage migration waits while one runs).
        StandInBackend.await(() -> !ContentImporter.isImporting);

        assertFalse(showsMessage(R.string.sync_done_message));
        // File.list returns null when the directory does not exist, and that is counted as zero
        // boards.
        String[] boards = AppServices.getBoardsRepository(application).boardsDir.list();
        assertEquals(0, boards == null ? 0 : boards.length);
        assertEquals(0, AppServices.getDataStore(application).collectionClient.listCollectionIds().size());
    }
}
