package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Puts a delivered bitmap, unfiltered, into the loader's gray view and counts it toward the
 * loader's reveal check. The other two callbacks do nothing.
 */
public final class GrayImageTarget implements com.squareup.picasso.p {

    public final BoardPreviewLoader loader;

    public GrayImageTarget(BoardPreviewLoader boardPreviewLoader) {
        this.loader = boardPreviewLoader;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void b(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.loader.grayImageTarget.getContext().getResources(), bitmap);
        bitmapDrawable.setFilterBitmap(false);
        this.loader.grayImageTarget.setImageDrawable(bitmapDrawable);
        BoardPreviewLoader boardPreviewLoader = this.loader;
        boardPreviewLoader.loadedCount++;
        boardPreviewLoader.revealIfComplete();
    }
}
