/*
 * Shows a row of filter previews, each made by running a FilterSuite over one shared source bitmap
 * on an IO thread. Finished previews are cached per position in bitmapCache, and running
 * subscriptions are kept in pendingTasks. A rebind can therefore cancel work for its position, and
 * setSourceBitmap can drop all work and previews when the source changes. Each item has two
 * stacked image views, and showBitmap cross-fades between them. FilterBitmapConsumer receives each
 * filtered bitmap on the main thread, caches it and shows it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickDispatcher4;
import app.callbacks.ReportingConsumer;

import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.stats.PresetEvent;
import sandbox.art.sandbox.stats.StatsTracker;

import app.boards3.TaskCallable;
import display.DisplayUtils;

/**
 * Adapter that shows filtered previews of a source bitmap together with the filter names.
 */
public final class FilterAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<FilterSuite> filters;
    @Nullable
    public FilterSelectionListener listener;

    /**
     * Keyed by adapter position, not filter id, so entries match their rows only while the filter
     * order stays the same for the current source.
     */
    public final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Holds at most one subscription per position. Before a new one replaces an entry, the old one
     * is disposed if it is still running.
     */
    public final SparseArray<Disposable> pendingTasks = new SparseArray<>();
    public Bitmap sourceBitmap;

    public final List<String> newPresetIds;

    /**
     * Row drawn with bold text and 3 dp borders; starts at the first filter. Moving the highlight
     * needs the old and new rows rebound.
     */
    public int selectedPosition = 0;

    // Define the listener interface
    public interface FilterSelectionListener {
    }

    public FilterAdapter(
            final Context context,
            final List<FilterSuite> filters,
            final List<String> newPresetIds) {
        this.context = context;
        this.filters = filters;
        this.newPresetIds = newPresetIds;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        final View contactView = LayoutInflater.from(context).inflate(R.layout.filters_list_item, parent, false);
        return new FilterViewHolder(contactView);
    }

    public static void showBitmap(
            final FilterAdapter.FilterViewHolder holder,
            final Bitmap bitmap) {
        final View showView; // Currently more visible view, gets dimmed.
        final RoundedImageView hideView; // View that receives the new bitmap.

        // The view with the higher alpha is the one on screen. The other view receives the new
        // bitmap and fades to 1 while the current one dims to 0.8. When the alphas are equal, for
        // example both 1 on first bind, the first image is treated as the hidden one.
        if (holder.firstImage.getAlpha() > holder.secondImage.getAlpha()) {
            showView = holder.firstImage;
            hideView = holder.secondImage;
        } else {
            showView = holder.secondImage;
            hideView = holder.firstImage;
        }

        hideView.setImageBitmap(bitmap);
        showView.animate()
                .alpha(0.8f)
                .setDuration(200);
        hideView.animate()
                .alpha(1f)
                .setDuration(200);

        // The faded-in view is raised first, then the badge and paid icon, so both stay above the
        // preview.
        hideView.bringToFront();
        holder.newBadge.bringToFront();
        holder.paidIcon.bringToFront();
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        final FilterSuite filter = getFilter(position);
        if (filter == null) {
            return;
        }

        // Set filter name.
        filterViewHolder.nameView.setText(filter.name);

        // Highlight the selected text.
        if (position == selectedPosition) {
            filterViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.filter_text_active));
            filterViewHolder.nameView.setTypeface(null, Typeface.BOLD);
            // Change border width.
            filterViewHolder.firstImage.setBorderWidth(DisplayUtils.dpToPx(3f));
            filterViewHolder.secondImage.setBorderWidth(DisplayUtils.dpToPx(3f));
        } else {
            filterViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.filter_text_inactive));
            filterViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
            // Change border width.
            filterViewHolder.firstImage.setBorderWidth(DisplayUtils.dpToPx(1f));
            filterViewHolder.secondImage.setBorderWidth(DisplayUtils.dpToPx(1f));
        }

        // Set paid icon.
        filterViewHolder.paidIcon.setVisibility(filter.properties.contains(FilterSuite.Property.PAID) ? View.VISIBLE : View.GONE);

        // In case the image has not been created yet, skip it.
        if (sourceBitmap != null) {
            // Try to grab pre-filtered image.
            final Bitmap cachedBitmap = bitmapCache.get(position);
            // Otherwise, apply filter on background thread.
            if (cachedBitmap != null) {
                showBitmap(filterViewHolder, cachedBitmap);
            } else {
                // The unfiltered source is shown at once as a placeholder, then cross-faded to the
                // filtered result when the task finishes.
                showBitmap(filterViewHolder, sourceBitmap);

                // Cancel any pending task.
                final Disposable task = pendingTasks.get(position);
                // A recycled holder can rebind the same position while its earlier task is still
                // running. Disposing that task keeps its result from being cached and shown twice.
                if (task != null && !task.isDisposed()) {
                    task.dispose();
                }

                // Create task.
                final Single<Bitmap> filterBitmapTask = Single.fromCallable(new TaskCallable(1, filter, sourceBitmap))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                final FilterBitmapConsumer filterBitmapConsumer = new FilterBitmapConsumer(this,
                        position, filterViewHolder);


                // Errors go to ReportingConsumer instead of the success consumer, so a failed
                // filter leaves the source placeholder on screen.
                final ConsumerSingleObserver<Bitmap> cso = new ConsumerSingleObserver<>(
                        filterBitmapConsumer, new ReportingConsumer(4));
                filterBitmapTask.subscribe(cso);
                // The observer is also the Disposable that a later rebind or setSourceBitmap uses
                // to cancel this task.
                pendingTasks.put(position, cso);
            }
        }

        // Log view event.
        StatsTracker.logPresetEvent(filter.id, PresetEvent.ACTION.PRESET_VIEWED);
        // Show new item badge.
        filterViewHolder.newBadge.setVisibility(newPresetIds.contains(filter.id) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    @Nullable
    public final FilterSuite getFilter(final int position) {
        // Same bounds rule as getPreset in the preset adapter: any position outside 0..size-1
        // gives null.
        if (filters == null || position < 0 || filters.size() - 1 < position) {
            return null;
        } else {
            return filters.get(position);
        }
    }

    /** The same as getFilter, under the name the click and result callbacks use. */
    public final FilterSuite getFilterSuite(final int position) {
        return getFilter(position);
    }

    /**
     * Set the bitmap to process. Pay attention that this function clears all existing tasks and
     * caches.
     *
     * @param bitmap Bitmap to apply the filter on.
     */
    public final void setSourceBitmap(final Bitmap bitmap) {
        // A null bitmap is ignored, so the previous source, cache and tasks stay as they are.
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap;
        // Running tasks were started against the old source. Disposing them keeps old-source
        // results out of the emptied cache.
        for (int i = 0; i < pendingTasks.size(); ++i) {
            final Disposable task = pendingTasks.valueAt(i);
            if (task != null && !task.isDisposed()) {
                task.dispose();
            }
        }
        bitmapCache.clear();
        // Every row is rebound, and because the cache is empty, each row starts filtering against
        // the new source.
        notifyDataSetChanged();
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        public final FilterAdapter adapter = FilterAdapter.this;
        public static final int placeholderValue = 0;

        public TextView nameView;
        public RoundedImageView firstImage;
        public RoundedImageView secondImage;
        public ImageView paidIcon;
        public View newBadge;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            firstImage = (RoundedImageView) itemView.findViewById(R.id.first_image);
            secondImage = (RoundedImageView) itemView.findViewById(R.id.second_image);
            paidIcon = (ImageView) itemView.findViewById(R.id.icon_paid);
            newBadge = itemView.findViewById(R.id.badge_new);

            itemView.setOnClickListener(new ClickDispatcher4(this, 9));
        }
    }
}
