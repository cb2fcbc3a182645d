package app.paint;

import android.graphics.Paint;

/**
 * The Paint that the board renderers, views and exporters create with explicit flags.
 */
public class BoardPaint extends Paint {

    public BoardPaint(int flags) {
        super(flags);
    }
}
