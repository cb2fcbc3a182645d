package app.paint;

import android.graphics.Paint;

/**
 * Paint settings shared by the number labels.
 */
public final class PaintUtils {

    private PaintUtils() {
    }

    /**
     * Turns on subpixel positioning and linear scaling of text, so scaled labels keep their shape.
     */
    public static void applyTextFlags(Paint paint) {
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
    }
}
