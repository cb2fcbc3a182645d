package app.carousel;

import android.graphics.Bitmap;

import com.squareup.picasso.p;

public final class ImageTargetLoader implements p {

    public final CarouselAdapter.CarouselViewHolder holder;

    public ImageTargetLoader(CarouselAdapter.CarouselViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void b(Bitmap bitmap) {
        // Only the loaded bitmap is used; the other two callbacks do nothing.
        this.holder.image.setImageBitmap(bitmap);
    }

    @Override
    public final void a() {}

    @Override
    public final void c() {}
}
