/*
 * Checks DrawingStorage round trips. A saved drawing gets an id, is listed, and loads back with
 * its content, personal flag, coloured-pixel count and palette. A drawing whose content exists
 * only in content.bin, with no content.zip, is still listed and loaded.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.repositories.entities.Board;
import storage.BoardStore;

@RunWith(RobolectricTestRunner.class)
public class DrawingStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 3 by 1 drawing with the default palette, flagged personal and with one coloured non-zero
     * pixel, so every part of the meta has a value to compare.
     */
    private static Board drawing() {
        Board board = new Board();
        board.setContent(Board.BoardContent.fromFlattened("3,1,1,2/2,0/7"));
        board.setPalette(Board.getDefaultPalette());
        board.setProperties(Collections.singletonList(Board.Property.PERSONAL_CONTENT));
        board.getStat().setNonZeroPixelsColored(1);
        return board;
    }

    @Test
    public void aSavedDrawingIsListedAndLoadsBackWithItsContentAndMeta() throws Exception {
        DrawingStorage storage = new DrawingStorage(context);
        Board board = drawing();
        // The board has no id until saveBoard assigns one.
        storage.saveBoard(board);
        assertNotNull(board.getId());
        assertTrue(storage.listDrawingIds().contains(board.getId()));

        // Loaded through a second instance, so the values come from what was saved and not from
        // the saving object.
        Board loaded = new DrawingStorage(context).loadBoard(board.getId());
        assertEquals("3,1,1,2/2,0/7", loaded.getContent().toFlattened());
        assertTrue(loaded.isPersonal());
        assertEquals(1, loaded.getStat().getNonZeroPixelsColored());
        assertEquals(Board.getDefaultPalette().size(), loaded.getPalette().size());
        // Index 1 of the default palette is black.
        assertEquals("#000000", loaded.getPalette().get(1).getColor());
    }

    @Test
    public void contentKeptOnlyInTheOlderPlainFileStillLoads() throws Exception {
        DrawingStorage storage = new DrawingStorage(context);
        Board board = drawing();
        storage.saveBoard(board);
        File dir = storage.boardDir(board.getId());
        // Removing the zip leaves no content file, so the drawing drops out of the listing.
        assertTrue(new File(dir, "content.zip").delete());
        assertFalse(storage.listDrawingIds().contains(board.getId()));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "content.bin"))) {
            // Writes the content as BoardStore serializes it, in the plain content.bin file.
            out.write(BoardStore.serialize(board.getContent()));
        }

        // content.bin alone brings the drawing back into the listing and lets it load.
        assertTrue(storage.listDrawingIds().contains(board.getId()));
        assertEquals("3,1,1,2/2,0/7", storage.loadBoard(board.getId()).getContent().toFlattened());
    }
}
