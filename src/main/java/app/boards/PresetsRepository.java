/*
 * Holds preset storage and loads presets from the remote client. loadPresets flat-maps the device
 * Single through a ConsumerAdapter step and passes a success result to a ConsumerDispatcher bound
 * to this repository. The work runs on the background IO scheduler and delivers on the main
 * thread.
 */
package app.boards;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ConsumerDispatcher;
import app.core.ConsumerAdapter;
import app.sandbox.client.SandboxClient;
import app.store.PresetStorage;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.android.schedulers.AndroidSchedulers;
import sandbox.art.sandbox.api.models.PresetModel;
import scheduling.IoScheduler;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;

/**
 * Repository for accessing presets.
 */
public final class PresetsRepository {
    public final PresetStorage presetStore;
    /** The same store as presetStore. */
    public final PresetStorage storage;
    public final SandboxClient database;

    public PresetsRepository(Context context) {
        presetStore = new PresetStorage(context);
        storage = presetStore;
        database = SandboxClient.getInstance(context);
    }

    /**
     * Keeps input order and duplicates; each call returns a new list, and an empty input gives an
     * empty list.
     */
    public static ArrayList<String> extractIds(List<PresetModel> presets) {
        ArrayList<String> ids = new ArrayList<>();
        for (PresetModel preset : presets) {
            ids.add(preset.getId());
        }
        return ids;
    }

    public final SingleObserveOn loadPresets() {
        SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new ConsumerAdapter(11));
        // A failure in the device step or in the fetch reaches the subscriber, and the success
        // step is skipped.
        return (SingleObserveOn) new SingleDoOnSuccess<>(flatMap, new ConsumerDispatcher(this, 6))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
