package app.adapters;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

/**
 * Receives the filtered bitmap of a filter preview, caches it and shows it in the holder.
 */
public final class FilterBitmapConsumer implements Consumer {
    /**
     * The position and holder are the ones captured at bind time. The result is cached and shown
     * using them.
     */
    public final int position;
    public final FilterAdapter.FilterViewHolder holder;
    public final FilterAdapter adapter;

    public FilterBitmapConsumer(
            final FilterAdapter adapter,
            final int position,
            final FilterAdapter.FilterViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void accept(final Object value) {
        // The value is a Bitmap because it comes from a Single<Bitmap>, and it is delivered on the
        // main thread.
        final Bitmap bitmap = (Bitmap) value;
        // Add to cache.
        adapter.bitmapCache.put(position, bitmap);
        // Show image.
        FilterAdapter.showBitmap(holder, bitmap);
    }
}
