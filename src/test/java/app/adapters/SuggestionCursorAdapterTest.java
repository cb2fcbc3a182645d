/*
 * Binds one suggestion row through the adapter, from a single-row cursor of term, offset and
 * length columns, and checks the text it shows. The offset..offset+length range gets exactly one
 * foreground colour span, while an empty range or one running past the term gets none, and a
 * right-to-left term is shown with a left-to-right mark in front.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box's suggestion rows: the term, with the typed part grayed. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionCursorAdapterTest {

    private static Spanned bind(String term, String offset, String length) {
        Context context = RuntimeEnvironment.getApplication();
        // Only the "term" column is mapped to text1, so the offset and length columns reach the
        // adapter through the cursor alone.
        SuggestionCursorAdapter adapter = new SuggestionCursorAdapter(context, new String[]{"term"}, new int[]{android.R.id.text1});
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "term", "offset", "length"});
        cursor.addRow(new Object[]{1, term, offset, length});
        cursor.moveToFirst();
        // bindView fills an existing row, so newView must build it first.
        View row = adapter.newView(context, cursor, new FrameLayout(context));
        adapter.bindView(row, context, cursor);
        return (Spanned) ((TextView) row.findViewById(android.R.id.text1)).getText();
    }

    @Test
    public void grayRangeFollowsOffsetAndLength() {
        Spanned text = bind("rainbow cat", "2", "3");
        assertEquals("rainbow cat", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Offset 2 and length 3 give the span 2 to 5, covering "inb" of "rainbow cat".
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));

        // An empty range, or one running past the text, colours nothing.
        assertEquals(0, bind("cat", "1", "0").getSpans(0, 3, ForegroundColorSpan.class).length);
        // Offset 1 plus length 5 reaches 6, past the 3 characters of "cat".
        assertEquals(0, bind("cat", "1", "5").getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    @Test
    public void rightToLeftTermGetsALeftToRightMark() {
        // U+200E is prepended to the four-character term.
        assertEquals("\u200e\u05d7\u05ea\u05d5\u05dc", bind("\u05d7\u05ea\u05d5\u05dc", "0", "0").toString());
    }
}
