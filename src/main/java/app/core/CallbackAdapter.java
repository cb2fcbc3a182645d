/*
 * Groups several small callbacks selected by kind. apply can run an insert statement, concatenate
 * blob rows into one byte array, convert a UI effect model into an entity after validating its
 * URLs, rethrow a lock timeout as a synchronization error, or pass values through. accept converts
 * any throwable it receives into an unchecked exception and throws it. Each kind casts its
 * argument to the type it expects without checking.
 */
package app.core;

import android.database.Cursor;
import android.webkit.URLUtil;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.ArrayList;
import java.util.List;

import app.arch.Mapper;
import app.boards3.SearchFragment;
import app.completable.EmptyCompletable;
import app.events.EventStore2;
import app.functions.ActionTask;
import app.functions.Consumer;
import app.mappers.FlareEffectMapper;
import app.sandbox.boards.FullBoardEditor;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.Range;

import sandbox.art.sandbox.api.models.UIEffectModel;
import sandbox.art.sandbox.repositories.entities.UIEffect;
import sandbox.art.sandbox.services.UserEventIntentService;

import com.google.android.datatransport.Encoding;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CallbackAdapter implements Mapper, EventStore2.EventListener, Functions.FailableConsumer, FullBoardEditor.SaveCallback, ActionTask, Consumer {
    // Selects which of the bundled callback bodies runs.
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object target) {
        switch (kind) {
            case 1:
                // Case 1 runs the compiled insert and returns the new row id as a boxed long;
                // SQLite reports -1 when no row was inserted.
                return ((SupportSQLiteStatement) target).executeInsert();
            case 4:
                // Case 4 makes two passes. It first collects every blob from column 0 and sums
                // their lengths, then allocates the output once and copies the blobs back to back.
                // For blobs of 3 and 5 bytes, len becomes 8 and the second blob is copied at
                // offset 3. A null blob makes b.length throw NullPointerException.
                Cursor cursor = (Cursor) target;
                Encoding format = EventStore2.DEFAULT_FORMAT;
                ArrayList<byte[]> accumulator = new ArrayList<>();
                int len = 0;
                while (cursor.moveToNext()) {
                    byte[] b = cursor.getBlob(0);
                    accumulator.add(b);
                    len += b.length;
                }
                // With no rows, len stays 0 and an empty array is returned.
                byte[] encodedProtos = new byte[len];
                int k = 0;
                for (int i = 0; i < accumulator.size(); i++) {
                    byte[] b = accumulator.get(i);
                    System.arraycopy(b, 0, encodedProtos, k, b.length);
                    k += b.length;
                }
                return encodedProtos;
            default:
                // The default branch, for kinds other than 1, 3, 4, 8, 9 and 10, builds a
                // UIEffect; any optional model field that is null is simply not set on the entity.
                UIEffectModel uiEffectModel = (UIEffectModel) target;
                UIEffect uiEffect = new UIEffect();
                List<String> resourcesUrls = uiEffectModel.resources_urls;
                if (resourcesUrls != null) {
                    // Every URL must pass URLUtil.isValidUrl before any is copied. One bad entry
                    // rejects the whole model with IllegalArgumentException, and no partial URL
                    // list is set.
                    for (String input : resourcesUrls) {
                        if (URLUtil.isValidUrl(input)) {
                            // OK
                        } else {
                            // Not a valid URL!
                            throw new IllegalArgumentException("Invalid resources_urls");
                        }
                    }
                    // Copying into a new list keeps later changes to the model's list from
                    // reaching the entity.
                    uiEffect.setResourcesUrls(new ArrayList<>(uiEffectModel.resources_urls));
                }
                UIEffectModel.Interval itemsPerTime = uiEffectModel.items_per_time;
                if (itemsPerTime != null) {
                    // Range.between orders its two bounds by natural ordering, so a min and max
                    // given in reverse still form a valid range.
                    uiEffect.setItemsPerTime(Range.between(itemsPerTime.min, uiEffectModel.items_per_time.max));
                }
                UIEffectModel.Interval rotateDuration = uiEffectModel.rotate_duration;
                if (rotateDuration != null) {
                    uiEffect.setRotateDuration(Range.between(rotateDuration.min, uiEffectModel.rotate_duration.max));
                }
                if (uiEffectModel.exclude_color_indexes != null) {
                    uiEffect.setExcludeColorIndexes(new ArrayList<>(uiEffectModel.exclude_color_indexes));
                }
                // Any exception from mapping the flare is caught and discarded; the flare setter
                // is then skipped and the effect is still returned.
                try {
                    uiEffect.setFlareEffect(FlareEffectMapper.map(uiEffectModel.flare));
                } catch (Exception e) {
                }
                return uiEffect;
            case 3:
                Throwable e = (Throwable) target;
                Encoding lockFormat = EventStore2.DEFAULT_FORMAT;
                // Case 3 never returns: it throws a SynchronizationException about a lock timeout,
                // with the received throwable as its cause.
                throw new SynchronizationException("Timed out while trying to acquire the lock.", e);
            case 8:
                List files = (List) target;
                int defaultPage = SearchFragment.DEFAULT_PAGE;
                return files;
            case 9:
                Object db = target;
                return db;
            case 10:
                // Case 10 ignores its argument and returns the shared empty completable.
                return EmptyCompletable.INSTANCE;
        }
    }

    @Override
    public final void accept(Object target) {
        // For every kind, Functions.rethrow turns the throwable into an unchecked exception and
        // throws it, so this method never completes normally.
        Functions.rethrow((Throwable) target);
    }

    @Override
    public final void onDone() {}

    @Override
    public final void run() {
        int jobId = UserEventIntentService.JOB_ID;
    }
}
