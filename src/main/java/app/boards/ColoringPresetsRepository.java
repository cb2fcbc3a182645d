/*
 * Serves coloring presets: fetches them through the API client, keeps the list and the selected
 * preset in two JSON files, saves preset images under per-preset files and stores a sound on/off
 * flag in preferences. Network and disk work runs on the io scheduler, and the preset list is
 * delivered on the main thread. getPresets builds its chain once and keeps it in cachedPresets, so
 * later calls reuse that chain instead of building a new one.
 */
package app.boards;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.google.gson.Gson;

import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.tasks.CallbackAdapter;
import app.tasks.ResultHandler;
import app.tasks.TaskDispatcher;
import app.events.MultiCallback;
import app.functions.IndexedMapper;
import app.sandbox.client.SandboxClient;
import app.store.ColoringPresetStorage;
import app.transport.JsonFileStore;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.internal.operators.observable.ObservableFlattenIterable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.schedulers.Schedulers;

public final class ColoringPresetsRepository {

    /**
     * Preferences file "Sound", which holds the SOUND_ENABLED flag.
     */
    public final SharedPreferences soundPreferences;
    public final SandboxClient apiClient;
    public final JsonFileStore presetStore;
    public final JsonFileStore selectedPresetStore;
    public final ColoringPresetStorage presetFiles;

    /**
     * Null until the first getPresets call and never reset in this class.
     */
    public SingleObserveOn cachedPresets;

    public ColoringPresetsRepository(Context context) {
        Gson gson = new Gson();
        apiClient = SandboxClient.getInstance(context);
        presetStore = new JsonFileStore(context, gson, new PresetListToken().getType(),
            "coloring_presets.json");
        selectedPresetStore = new JsonFileStore(context, gson, new PresetToken().getType(),
            "selected_preset.json");
        presetFiles = new ColoringPresetStorage(context);
        soundPreferences = context.getSharedPreferences(  "Sound",  0);
    }

    // Keeps only the entries that are valid URLs; a null list gives an empty result.
    public static ArrayList<String> filterValidUrls(List<String> list) {
        ArrayList<String> urls = new ArrayList<>();
        if (list != null) {
            for (String url : list) {
                if (URLUtil.isValidUrl(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    public SingleFlatMapCompletable saveImage(final File file, String remoteId) {
        // Subscribing on io keeps getting the API object and starting the download off the main
        // thread.
        SingleSubscribeOn deviceSingle = (SingleSubscribeOn) apiClient.createDeviceSingle().subscribeOn(Schedulers.io());
        SingleFlatMap download = new SingleFlatMap<>(deviceSingle, new SandboxApiCall(remoteId, 0));
        // The result of the call built from remoteId, together with the target file, goes to
        // CallbackAdapter kind 9, whose Completable decides when saving is done.
        return new SingleFlatMapCompletable<>(download, new CallbackAdapter(9, this, file));
    }

    public Single<List<ColoringPreset>> getPresets() {
        if (cachedPresets == null) {
            SingleCreate deviceSingle = apiClient.createDeviceSingle();
            // Chain: API object, then TaskDispatcher 16, then PresetMapper, then TaskDispatcher
            // 19; share lets overlapping subscribers use one run, and singleOrError fails if the
            // run does not give exactly one item.
            SingleFlatMap storedPresets = new SingleFlatMap<>(deviceSingle, new app.core.TaskDispatcher(this, 16));
            SingleMap mappedPresets =
                new SingleMap<>(storedPresets, new PresetMapper(this, 0));
            ObservableRefCount sharedPresets = (ObservableRefCount)
                new SingleFlatMap<>(mappedPresets, new TaskDispatcher(this, 19)).toObservable().share();
            cachedPresets = (SingleObserveOn) sharedPresets.singleOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        }

        return cachedPresets;
    }

    public Completable selectPreset(final ColoringPreset preset) {
        ResultHandler action = new ResultHandler(9, this, preset);
        // Lazy: the ResultHandler action runs on io only when the returned Completable is
        // subscribed.
        return androidx.appcompat.widget.h0_2.a(new CompletableFromAction(action).subscribeOn(Schedulers.io()));
    }

    public void setSoundEnabled(boolean enabled) {
        // apply writes to disk asynchronously, but a read right after still sees the new value
        // through this SharedPreferences object.
        soundPreferences.edit().putBoolean("SOUND_ENABLED", enabled).apply();
    }

    /** The same as setSoundEnabled. */
    public void setActive(boolean active) {
        setSoundEnabled(active);
    }

    public Completable savePreset(final ColoringPreset preset) {
        ObservableFromCallable presets = new ObservableFromCallable<>(new BoardTask(this, preset, 3));
        // BoardTask gives an iterable that is flattened item by item; at most three MultiCallback
        // inner sources run at once, and toList plus ignoreElement completes only after all of
        // them finish, dropping their results.
        Single saved = new ObservableFlattenIterable<>(presets, new IndexedMapper(10))
            .flatMap(new MultiCallback(this, 23), 3)
            .toList();
        return androidx.appcompat.widget.h0_2.a(saved.ignoreElement().subscribeOn(Schedulers.io()));
    }

    public File getPresetFile(ColoringPreset preset, String name) {
        return presetFiles.presetFile(preset.getId(), name);
    }
}
