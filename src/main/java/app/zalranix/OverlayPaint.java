/*
 * Board paint preset with anti-aliasing and bitmap filtering switched on.
 */
package app.zalranix;

import app.paint.BoardPaint;

public final class OverlayPaint extends BoardPaint {
    public OverlayPaint() {
        super(0);
        setAntiAlias(true);
        setFilterBitmap(true);
    }
}
