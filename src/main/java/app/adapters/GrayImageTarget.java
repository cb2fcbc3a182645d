/*
 * Picasso target for the gray preview layer of a local board in BoardPreviewLoader. On success it
 * sets the bitmap with filtering off, counts one more loaded image and lets the loader reveal the
 * views if all expected images are in; a failure does nothing, so the count stays short.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class GrayImageTarget implements Target {

    public final BoardPreviewLoader loader;

    public GrayImageTarget(BoardPreviewLoader boardPreviewLoader) {
        this.loader = boardPreviewLoader;
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.loader.grayImageTarget.getContext().getResources(), bitmap);
        bitmapDrawable.setFilterBitmap(false);
        this.loader.grayImageTarget.setImageDrawable(bitmapDrawable);
        BoardPreviewLoader boardPreviewLoader = this.loader;
        boardPreviewLoader.loadedCount++;
        boardPreviewLoader.revealIfComplete();
    }
}
