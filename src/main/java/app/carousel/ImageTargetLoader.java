/*
 * Picasso target bound to one carousel holder. A loaded bitmap goes into the holder's ImageView,
 * while a failure or the loading phase leaves the view untouched; the adapter has already cleared
 * it.
 */
package app.carousel;

import android.graphics.Bitmap;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageTargetLoader implements Target {

    public final CarouselAdapter.CarouselViewHolder holder;

    public ImageTargetLoader(CarouselAdapter.CarouselViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        this.holder.image.setImageBitmap(bitmap);
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {}

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {}
}
