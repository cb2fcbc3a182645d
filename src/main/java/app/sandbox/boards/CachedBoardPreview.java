/*
 * Mutable holder of a board preview's metadata. The bitmap is volatile so a write on one thread is
 * seen by readers on others.
 */
package app.sandbox.boards;

import android.graphics.Bitmap;

public final class CachedBoardPreview {
    public String hash;
    public String label;
    public String url;
    public Integer count;
    public Long timestamp;
    public volatile Bitmap preview;
    public CachedBoardPreview(Integer count, Long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
