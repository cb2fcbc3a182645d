/*
 * Checks that HighlightRenderer, asked to highlight one colour, builds a bitmap the size of the
 * board with one pixel per cell. A pixel gets the highlight colour where its cell holds that
 * colour and stays transparent elsewhere, and the listeners are notified once.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.game.GameColors;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Native graphics mode makes Bitmap hold and return real pixels for the assertions to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightRendererTest {

    @Test
    public void highlightOfAColourMarksExactlyItsCellsAndTellsTheListeners() throws Exception {
        Board board = new Board();
        // 3x2: row 0 holds colours 1, 2, 1; row 1 holds 0, 1, 2.
        board.setContent(Board.BoardContent.fromFlattened("3,2,1,2,1,0,1,2"));
        GameColors colors = new GameColors(RuntimeEnvironment.getApplication());
        HighlightRenderer renderer = new HighlightRenderer();
        renderer.board = board;
        // GameColors supplies the highlight colour that the pixels are compared against.
        renderer.listener = colors;
        int[] changes = new int[1];
        renderer.listeners.add((HighlightListener) () -> changes[0]++);

        // Rendering finishes asynchronously. The loop polls up to 200 times with 10 ms sleeps,
        // about two seconds, and runs main-looper work each time until the bitmap is set.
        renderer.renderHighlight(1);
        for (int i = 0; i < 200 && renderer.bitmap == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap bitmap = renderer.bitmap;
        assertNotNull(bitmap);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(colors.highlightColor, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 0));
        assertEquals(colors.highlightColor, bitmap.getPixel(2, 0));
        // The cell of colour 0 is treated like any other non-matching cell and stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 1));
        assertEquals(colors.highlightColor, bitmap.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 1));
        assertEquals(1, changes[0]);
    }
}
