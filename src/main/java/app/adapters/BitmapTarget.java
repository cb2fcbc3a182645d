/*
 * Receives a bitmap from Picasso and shows it, wrapped in a drawable, in a promo holder's image
 * view.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class BitmapTarget implements Target {
    public final PromoAnimationAdapter.PromoAnimationViewHolder holder;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        BitmapDrawable drawable = new BitmapDrawable(holder.imageView.getContext().getResources(), bitmap);
        // With filtering off, the bitmap is scaled without smoothing, so its pixels stay
        // hard-edged when the view is larger than the image.
        drawable.setFilterBitmap(false);
        holder.imageView.setImageDrawable(drawable);
    }

    public BitmapTarget(PromoAnimationAdapter.PromoAnimationViewHolder holder) {
        this.holder = holder;
    }

    // Stub methods for Picasso
    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {}

    /**
     * Failure and the prepare step change nothing, so the view keeps the cleared image that
     * onBindViewHolder set before the load.
     */
    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {}
}
