/*
 * Round-trips boards through the device content archive format. A board's exchange model is
 * written as board.json inside a zip, and BoardImportTask unpacks it and reads it back through a
 * BoardSyncStrategy whose storage steps do nothing and whose preview step records the board. The
 * checks cover ids that are kept or reassigned, with the mapping from old id to new, as well as
 * content, both palettes, properties added on import, and the update date carried in the model.
 */
package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.Gson;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import compat.ColorUtils;
import pelnelio.PelneLioSource;
import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

/** A board written as the device content archive holds it, and read back by BoardImportTask. */
@RunWith(RobolectricTestRunner.class)
public class BoardExchangeTest {

    /**
     * Exchange dates use this pattern, with milliseconds and a zone offset. The helper and the
     * assertions format with the same instance, so the strings compare exactly.
     */
    private static final FastDateFormat DATES = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    private static final String SERVER_ID = "5f0c6e2a9b1e8a0012345678";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Gson gson = new Gson();
    private final List<Board> previewed = new ArrayList<>();
    /**
     * Only generatePreview has an effect, collecting imported boards into previewed; saving and
     * dating complete at once, so the import runs without storage.
     */
    private final BoardSyncStrategy strategy = new BoardSyncStrategy(new ExchangeJsonHelper(gson, DATES)) {
        @Override public void onBoardImported(Board board) { }
        @Override public Completable setUpdateDate(long modifiedTime, String boardId) { return Completable.complete(); }
        @Override public void generatePreview(Board board) { previewed.add(board); }
        @Override public Completable saveBoard(Board board) { return Completable.complete(); }
        @Override public io.reactivex.internal.operators.completable.CompletableCreate saveRecord(Record record) { return null; }
    };

    /** The board's zip as the export writes it: its board.json under the board's id. */
    private File zip(BoardExchangeModel model, String name) throws Exception {
        // Each call writes into a new folder before zipping.
        File json = new File(folder.newFolder(), "board.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(gson.toJson(model).getBytes(StandardCharsets.UTF_8));
        }
        File zip = new File(folder.getRoot(), name + ".zip");
        // The zip is named after the given name, which for an exported board is its id.
        ColorUtils.zipFiles(zip, null, new File[] {json});
        return zip;
    }

    private Pair<Board, BoardExchangeModel> importZip(File zip, boolean personal) throws Exception {
        // Runs the import synchronously on the test thread. personal decides whether
        // PERSONAL_CONTENT is added, and files are unpacked under the folder root's "unpacked"
        // directory.
        return new BoardImportTask(strategy, zip, new File(folder.getRoot(), "unpacked"), personal).call();
    }

    @Test
    public void anExportedBoardComesBackWithItsContentPalettesAndProperties() throws Exception {
        Board board = new Board();
        board.setId(SERVER_ID);
        board.setContent(Board.BoardContent.fromFlattened("2,2,1/1,2,0,3/1"));
        board.setPalette(Board.getDefaultPalette());
        // Switching to a custom palette before editing colour 2 keeps the original palette's
        // colour, so the copy can be checked against both palettes.
        board.switchToCustomPalette();
        board.getPalette().get(2).setColor("#123456");
        board.setProperties(new ArrayList<>(Arrays.asList(Board.Property.ANIMATION)));
        // The source's file times are fixed at 1000 and 2000 ms and it has no record, so the
        // exported dates are predictable.
        PelneLioSource source = new PelneLioSource(board, folder.getRoot(), gson, DATES) {
            @Override public long boardLastModified() { return 1000L; }
            @Override public long metaLastModified() { return 2000L; }
            @Override public Record loadRecord() { return null; }
        };

        Pair<Board, BoardExchangeModel> imported = importZip(zip(source.toExchangeModel(), SERVER_ID), false);

        Board copy = imported.first;
        assertEquals(SERVER_ID, copy.getId());
        assertEquals("2,2,1/1,2,0,3/1", copy.getContent().toFlattened());
        assertEquals("#123456", copy.getPalette().get(2).getColor());
        assertEquals(board.getOriginalPalette().get(2).getColor(), copy.getOriginalPalette().get(2).getColor());
        assertTrue(copy.hasProperty(Board.Property.ANIMATION));
        // The import adds ANDROID_IMPORTED, and PERSONAL_CONTENT is not added because personal was
        // false.
        assertTrue(copy.hasProperty(Board.Property.ANDROID_IMPORTED));
        assertFalse(copy.hasProperty(Board.Property.PERSONAL_CONTENT));
        // The update date comes from the meta time, 2000, not from the board file's 1000.
        assertEquals(DATES.format(2000L), imported.second.fileDate.dateUpdate);
        assertEquals(Arrays.asList(copy), previewed);
        // A kept id maps to itself.
        assertEquals(SERVER_ID, strategy.idMapping.get(SERVER_ID));
    }

    @Test
    public void aDrawingWithAForeignIdGetsANewIdFromItsUpdateDateAndKeepsTheOldOneMapped() throws Exception {
        BoardExchangeModel model = new BoardExchangeModel();
        model.id = "drawing-from-elsewhere";
        model.content = "1,1,1/1";
        // Colour 0 is given without its leading #, which the copy has after import.
        model.palette = new ArrayList<>(Arrays.asList(new Board.PaletteColor(0, "FFFFFF"), new Board.PaletteColor(1, "#00FF00")));
        model.fileDate = new BoardExchangeModel.FileDate(DATES.format(1000L), DATES.format(1600000000000L));

        // Imported as personal, so PERSONAL_CONTENT must be added.
        Board copy = importZip(zip(model, "drawing"), true).first;

        assertEquals(24, copy.getId().length());
        // The new id is 24 characters long and starts with the fixed prefix asserted for the
        // second date given above; the id itself is passed as the failure message.
        assertTrue(copy.getId(), copy.getId().startsWith("4aa1600000000000"));
        assertEquals(copy.getId(), strategy.idMapping.get("drawing-from-elsewhere"));
        assertTrue(copy.hasProperty(Board.Property.PERSONAL_CONTENT));
        assertEquals("#FFFFFF", copy.getPalette().get(0).getColor());
        assertEquals("#00FF00", copy.getPalette().get(1).getColor());
        // A model that gives only a palette does not leave the copy on a custom palette.
        assertFalse(copy.isCustomPaletteUsed());
    }
}
