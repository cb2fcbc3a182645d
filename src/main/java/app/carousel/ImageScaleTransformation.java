/*
 * Picasso transformation that resizes each decoded bitmap to its ImageView's current size, using
 * 200 pixels for any side the view has not measured yet. For example, a view that has not been
 * laid out yields a 200×200 bitmap.
 */
package app.carousel;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

// Transform the image to the target size.
public final class ImageScaleTransformation implements Transformation {

    public final ImageView imageView;

    public ImageScaleTransformation(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createScaledBitmap(
                source,
                imageView.getWidth() > 0 ? imageView.getWidth() : 200,
                imageView.getHeight() > 0 ? imageView.getHeight() : 200,
                false);
        // createScaledBitmap may return the source itself when the sizes already match, so the
        // source is only recycled when a new bitmap replaced it.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public final String key() {
        return "ImageScaleTransformation";
    }
}
