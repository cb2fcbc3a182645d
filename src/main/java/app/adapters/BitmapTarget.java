package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Shows a loaded bitmap in a promo row's image view. It is created per load by
 * PromoAnimationAdapter.
 */
public final class BitmapTarget implements com.squareup.picasso.p {
    public final PromoAnimationAdapter.PromoAnimationViewHolder holder;

    @Override
    public final void b(Bitmap bitmap) {
        // Uses the image view's own resources so the drawable gets that display's density.
        BitmapDrawable drawable = new BitmapDrawable(holder.imageView.getContext().getResources(), bitmap);
        // With filtering off, a scaled bitmap keeps hard pixel edges instead of being smoothed.
        drawable.setFilterBitmap(false);
        holder.imageView.setImageDrawable(drawable);
    }

    public BitmapTarget(PromoAnimationAdapter.PromoAnimationViewHolder holder) {
        this.holder = holder;
    }

    // Stub methods for Picasso
    @Override
    public final void a() {}

    @Override
    public final void c() {}
}
