package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import sandbox.art.sandbox.R;

/**
 * The veiled picture that stands for a hard board's colouring until it opens: a width x height
 * bitmap of the palette background, at the given opacity (0..1).
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    public static Bitmap blur(Context context, int width, int height, float alpha) {
        int base = ContextCompat.getColor(context, R.color.palette_background);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(Math.round(255 * alpha), Color.red(base), Color.green(base), Color.blue(base)));
        return bitmap;
    }
}
