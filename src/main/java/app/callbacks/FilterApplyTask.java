/*
 * Runs after a filter has been applied in the image editor, given any load error and the user's
 * account. With no error and an account present, it takes the filtered bitmap for the selected
 * filter and rejects a missing or single-colour bitmap with the default error text. A paid filter
 * on an account without an active subscription first saves the bitmap on the io scheduler and
 * finishes through a CallbackAdapter. Any other filter passes the bitmap straight to
 * onFilterApplied.
 */
package app.callbacks;

import android.graphics.Bitmap;

import androidx.lifecycle.Lifecycle;

import app.adapters.FilterAdapter;
import app.boards.StorageTask;
import app.boards.TempDirHolder;
import app.completable.CompletableDoOnLifecycle;
import app.completable.CompletableFromCallable;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import app.tasks.CallbackAdapter;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.repositories.entities.Account;

public final class FilterApplyTask implements Runnable {
    public final ImageEditorActivity activity;
    public final Throwable error;
    public final Account account;

    public FilterApplyTask(final Throwable error, final ImageEditorActivity activity, final Account account) {
        this.activity = activity;
        this.error = error;
        this.account = account;
    }

    @Override
    public final void run() {
        if (error == null && account != null) {
            final FilterAdapter filterAdapter = activity.filterAdapter;
            final FilterSuite suite = filterAdapter.getFilter(filterAdapter.selectedPosition);
            // A null suite for the selected position ends the run with nothing shown.
            if (suite != null) {
                final Bitmap filteredBitmap = activity.binding.filterImageView.getFilteredBitmap();
                // A bitmap made of a single colour means the filter produced nothing usable
                boolean hasDistinctPixels = false;
                if (filteredBitmap != null) {
                    Integer previousPixel = null;
                    // Scans column by column and stops at the first pixel unlike the one before
                    // it. Example: a 1x1 bitmap has nothing to compare, so hasDistinctPixels stays
                    // false and the error is shown.
                    scan:
                    for (int x = 0; x < filteredBitmap.getWidth(); x++) {
                        for (int y = 0; y < filteredBitmap.getHeight(); y++) {
                            int pixel = filteredBitmap.getPixel(x, y);
                            if (previousPixel != null && pixel != previousPixel.intValue()) {
                                hasDistinctPixels = true;
                                break scan;
                            }
                            previousPixel = pixel;
                        }
                    }
                }
                if (!hasDistinctPixels) {
                    activity.showErrorMessage(activity.getString(R.string.default_error_text));
                } else if (!account.isSubscriptionActive() && suite.properties.contains(FilterSuite.Property.PAID)) {
                    final TempDirHolder storage = activity.storageHelper;
                    final StorageTask saveTask = new StorageTask(2, storage, filteredBitmap);
                    final Completable saving = androidx.appcompat.widget.h0_2.a(
                            new CompletableFromCallable(saveTask).subscribeOn(Schedulers.io()));
                    final ActivityConsumer onSubscribe = new ActivityConsumer(activity, 1);
                    final Action emptyAction = Functions.EMPTY_ACTION;
                    final CompletableDoOnLifecycle observed = new CompletableDoOnLifecycle(saving, onSubscribe, emptyAction, emptyAction);
                    // AutoDispose disposes the save subscription when the activity reaches
                    // ON_PAUSE, so neither callback runs after that.
                    final AutoDisposeConverter<Object> converter = AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_PAUSE));
                    final CallbackAdapter onComplete = new CallbackAdapter(3, activity, suite);
                    final ActivityAction onError = new ActivityAction(activity, 1);
                    // CallbackCompletableObserver takes the error handler first and the completion
                    // action second, so a finished save reaches the CallbackAdapter holding the
                    // chosen suite.
                    observed.as(converter).subscribe(new CallbackCompletableObserver(onError, onComplete));
                } else {
                    activity.onFilterApplied(filteredBitmap);
                }
            }
        } else {
            // A load error and a missing account both end in the default error text.
            activity.showErrorMessage(activity.getString(R.string.default_error_text));
        }
    }
}
