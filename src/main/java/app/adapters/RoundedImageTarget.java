package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import sandbox.art.sandbox.views.RoundedImageView;

public final class RoundedImageTarget implements com.squareup.picasso.p {

    public final RoundedImageView imageView;

    public RoundedImageTarget(RoundedImageView roundedImageView) {
        this.imageView = roundedImageView;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void c() {
    }

    /**
     * Shows the bitmap unfiltered and makes the view visible, since slots may start out hidden.
     */
    @Override
    public final void b(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.imageView.getContext().getResources(), bitmap);
        bitmapDrawable.setFilterBitmap(false);
        this.imageView.setImageDrawable(bitmapDrawable);
        this.imageView.setVisibility(0);
    }
}
