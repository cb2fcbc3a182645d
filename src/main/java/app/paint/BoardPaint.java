package app.paint;

import android.graphics.Paint;

/**
 * The Paint that the board renderers, views and exporters create with explicit flags. It keeps
 * just those flags: Paint(int) adds bitmap filtering on SDK 28 and later, which smears the cells.
 */
public class BoardPaint extends Paint {

    public BoardPaint(int flags) {
        super(flags);
        setFlags(flags);
    }
}
