/*
 * Checks Board.BoardContent's flat text form, "width,height,cells", with cells listed row by row
 * and a painted cell written as origin/user, along with its empty, malformed, slice and shift
 * cases.
 */
package sandbox.art.sandbox.repositories.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardContentTest {

    @Test
    public void flatFormKeepsOriginAndPaintedCellsRowByRow() {
        // The cells in order are (0,0)=1, (1,0)=0, (0,1)=3/3 and (1,1)=0/5, so get takes x first,
        // then y.
        Board.BoardContent content = Board.BoardContent.fromFlattened("2,2,1,0,3/3,0/5");
        assertEquals(2, content.getWidth());
        assertEquals(2, content.getHeight());
        assertEquals(1, content.get(0, 0).getOriginColorIndex());
        assertFalse(content.get(0, 0).isOverwritten());
        assertEquals(3, content.get(0, 1).getUserColorIndex());
        // In 3/3 the user colour equals the origin, so the cell counts as correct; in 0/5 it does
        // not.
        assertTrue(content.get(0, 1).isCorrect());
        assertEquals(5, content.get(1, 1).getUserColorIndex());
        assertFalse(content.get(1, 1).isCorrect());

        content.get(1, 0).setUserColorIndex(2);
        content.get(1, 0).setOverwritten(true);
        // Painting (1,0) with colour 2 turns its entry from 0 into 0/2.
        assertEquals("2,2,1,0/2,3/3,0/5", content.toFlattened());
    }

    @Test
    public void missingContentIsEmptyAndAWrongCellCountIsRejected() {
        assertEquals(0, Board.BoardContent.fromFlattened(null).getWidth());
        assertEquals(0, Board.BoardContent.fromFlattened("").getHeight());
        // A 2x2 board needs four cells, so three are rejected.
        assertThrows(IllegalArgumentException.class, () -> Board.BoardContent.fromFlattened("2,2,1,1,1"));
        assertThrows(NumberFormatException.class, () -> Board.BoardContent.fromFlattened("1,1,x"));
    }

    @Test
    public void slicesLeaveOffBoardCellsEmptyAndShiftsFillThemWithBlankPixels() {
        Board.BoardContent content = Board.BoardContent.fromFlattened("2,1,4,6");
        assertNull(content.get(2, 0));
        // The slice starts at x=1, so its (0,0) is the original (1,0), and its (1,0) lies off the
        // source board and stays null.
        Board.BoardContent slice = content.slice(1, 0, 3, 1);
        assertEquals(6, slice.get(0, 0).getOriginColorIndex());
        assertNull(slice.get(1, 0));
        // Shifting right by one drops the 6, moves the 4 to x=1 and leaves 0 at x=0.
        assertEquals("2,1,0,4", content.shift(1, 0).toFlattened());
    }
}
