/*
 * Picasso target that puts a loaded bitmap into one RoundedImageView and makes that view visible.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.makeramen.roundedimageview.RoundedImageView;

public final class RoundedImageTarget implements Target {

    public final RoundedImageView imageView;

    public RoundedImageTarget(RoundedImageView roundedImageView) {
        this.imageView = roundedImageView;
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.imageView.getContext().getResources(), bitmap);
        // Filtering off keeps pixel edges hard when the image is scaled.
        bitmapDrawable.setFilterBitmap(false);
        this.imageView.setImageDrawable(bitmapDrawable);
        // Visibility changes only on success; a failed load leaves the view as it was, since
        // onBitmapFailed is empty. Callers keep the target as the view's tag because Picasso holds
        // targets weakly.
        this.imageView.setVisibility(View.VISIBLE);
    }
}
