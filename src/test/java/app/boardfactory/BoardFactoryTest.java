/*
 * Checks that BoardFactory.fromBitmap turns a bitmap into a board with one cell per pixel. A photo
 * that is scaled and then quantized gives a board of the scaled size whose palette has no more
 * colours than the quantizer allowed. A transparent pixel becomes a cell numbered 0. Native
 * graphics mode makes the bitmaps hold real pixels for the filters and the factory to read.
 */
package app.boardfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import filters.QuantizeFilter;
import filters.ScaleFilter;
import sandbox.art.sandbox.repositories.entities.Board;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardFactoryTest {

    @Test
    public void aPhotoBecomesABoardOfTheChosenSizeAndAtMostTheChosenColours() {
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // Each channel grows with the coordinates, from 0 at (0,0) to 236 at (59,59), so
                // neighbouring pixels differ and the picture starts with far more than eight
                // colours.
                photo.setPixel(x, y, Color.rgb(x * 4, y * 4, (x + y) * 2));
            }
        }
        ScaleFilter scale = new ScaleFilter();
        scale.size = 20;
        scale.smoothness = 1f;
        QuantizeFilter quantize = new QuantizeFilter();
        quantize.maxColors = 8;
        // The filters run in this order: 60×60 is scaled to 20×20 first, then reduced to 8
        // colours, and the factory only reads the result.
        Board board = BoardFactory.fromBitmap(quantize.apply(scale.apply(photo)));

        assertEquals(20, board.getWidth());
        assertEquals(20, board.getHeight());
        int colors = board.getPalette().size();
        // More than one colour shows that the gradient survived quantizing; the message prints the
        // count when the check fails.
        assertTrue(colors + " colours", colors > 1 && colors <= 8);
        Set<Integer> used = new HashSet<>();
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                used.add(board.getContent().get(x, y).getOriginColorIndex());
            }
        }
        // every cell has a colour of the palette, numbered from 1
        assertEquals(colors, used.size());
        // Together with the size check, a palette of 5 needs five distinct indices that include 1
        // and 5, so index 0 is never given to a coloured cell.
        assertTrue(used.contains(1) && used.contains(colors));
    }

    @Test
    public void transparentPixelsAreCellsWithoutAColour() {
        // A new ARGB_8888 bitmap is all zero, so pixel (0,0) stays fully transparent and only
        // pixel (1,0) is red.
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(1, 0, Color.RED);
        Board board = BoardFactory.fromBitmap(picture);
        assertEquals(0, board.getContent().get(0, 0).getOriginColorIndex());
        assertEquals(1, board.getContent().get(1, 0).getOriginColorIndex());
        // The red pixel is the first and only colour, so the palette numbers it 1 and gives back
        // the same colour int.
        assertEquals(Color.RED, board.getColorByIndex(1));
    }
}
