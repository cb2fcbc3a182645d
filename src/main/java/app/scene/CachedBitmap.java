/*
 * Volatile bitmap slot with a ready flag that starts true and a generation counter.
 */
package app.scene;

import android.graphics.Bitmap;

public final class CachedBitmap {

    public volatile boolean ready = true;
    public volatile Bitmap bitmap;
    public volatile int generation;

}
