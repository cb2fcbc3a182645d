/*
 * Board paint with dithering, anti-aliasing and bitmap filtering enabled for smooth circles.
 */
package app.zalranix;

import app.paint.BoardPaint;

public final class SmoothPaint extends BoardPaint {

    public SmoothPaint() {
        super(0);
        setDither(true);
        setAntiAlias(true);
        setFilterBitmap(true);
    }
}
