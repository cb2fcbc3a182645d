/*
 * Keeps the device state sent by the server in three places: the API, a file through
 * DeviceStateStore, and the in-memory deviceState field. syncDeviceState refreshes it from the
 * API, and getDeviceStateObservable gives the first state found in memory, on disk or from the
 * API. storeState and ensureLoaded synchronize on this object, and ensureLoaded fills deviceState
 * from disk when it is first needed. The getters read feature flags, the campaign, the button
 * color and the palette from that state and return a default when any part is missing.
 */
package app.boards;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.microsoft.appcenter.analytics.Analytics;

import io.reactivex.internal.operators.maybe.MaybeConcatArray;
import io.reactivex.internal.operators.maybe.MaybeFlatMapCompletable;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapMaybe;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.animation.fragments.ValueSupplier;
import app.events.MultiCallback;
import app.logging.Logger2.ErrorReporter;
import app.sandbox.client.SandboxClient;
import app.state.DeviceStateStore;
import app.subs.SubsCampaignResolver;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class DeviceStateRepository {

    public final DeviceStateStore deviceStateStore;
    public final SandboxClient apiClient;

    /**
     * Built once by getDeviceStateObservable and reused by every later call.
     */
    public ObservableRefCount deviceStateObservable;
    /**
     * elapsedRealtime, in milliseconds, of the last successful fetch in syncDeviceState; zero
     * until then.
     */
    public long fetchedAt;
    /**
     * Shared in-memory state, written under this object's lock by storeState, ensureLoaded and the
     * observable's map step.
     */
    public DeviceStateModel deviceState = null;
    /**
     * Created on first need in getSubsCampaign; stays null if construction threw.
     */
    public SubsCampaignResolver subsHelper;

    public DeviceStateRepository(Context context) {
        this.deviceStateStore = new DeviceStateStore(context);
        this.apiClient = SandboxClient.getInstance(context);
    }

    /**
     * The fetched state's time is noted on the main thread, then it is stored on the io scheduler,
     * where the title download also runs.
     */
    public Completable syncDeviceState() {
        SingleCreate deviceSingle = apiClient.createDeviceSingle();
        Single<DeviceStateModel> fetchedState = new SingleFlatMap<>(deviceSingle, GET_DEVICE_STATE)
            .observeOn(AndroidSchedulers.mainThread());
        Single<DeviceStateModel> storedState = fetchedState.doOnSuccess(state -> fetchedAt = android.os.SystemClock.elapsedRealtime());
        Scheduler io = Schedulers.io();
        Single<DeviceStateModel> storedStateOnIo = storedState.observeOn(io);
        // storeState gives a value only when the title must be fetched, so the MultiCallback step
        // runs only then; otherwise the Completable just completes.
        SingleFlatMapMaybe titles = new SingleFlatMapMaybe<>(storedStateOnIo, this::storeState);
        return androidx.appcompat.widget.h0_2.a(
            new MaybeFlatMapCompletable<>(titles, new MultiCallback(this, 24)).subscribeOn(io));
    }

    public Observable<DeviceStateModel> getDeviceStateObservable() {
        if (deviceStateObservable == null) {
            Maybe<DeviceStateModel> loadedState = new MaybeFromCallable<>(new ValueSupplier(this, 3));
            Maybe<DeviceStateModel> storedState = new MaybeFromCallable<>(deviceStateStore::load);
            // A failed read of the stored state is left out instead of ending the sequence with an
            // error.
            Maybe<DeviceStateModel> storedStateOrFallback = storedState.onErrorResumeNext(Maybe.empty());
            Scheduler io = Schedulers.io();
            Maybe<DeviceStateModel> storedStateOnMain = storedStateOrFallback.subscribeOn(io).observeOn(AndroidSchedulers.mainThread());

            SingleCreate deviceSingle = apiClient.createDeviceSingle();
            Single<DeviceStateModel> remoteState = new SingleFlatMap<>(deviceSingle, GET_DEVICE_STATE);
            Maybe<DeviceStateModel> remoteStateMaybe = remoteState.toMaybe();

            // Cached value first, then the stored one, then the one from the API.
            MaybeSource[] sources = {loadedState, storedStateOnMain,
                remoteStateMaybe.doOnSuccess(this::storeState).subscribeOn(io).observeOn(AndroidSchedulers.mainThread())};
            Maybe<DeviceStateModel> states = new MaybeConcatArray<DeviceStateModel>(sources).firstElement();
            // The map fills deviceState only when nothing is held yet, so a value already set by
            // storeState or ensureLoaded is not replaced.
            deviceStateObservable = (ObservableRefCount) states.map(state -> {
                synchronized (this) {
                    if (deviceState == null) {
                        deviceState = state;
                    }
                }
                return state;
            }).toObservable().share();
        }

        return deviceStateObservable;
    }

    /**
     * Turns the API object from the device single into the getDeviceState request; both fetch
     * paths use it.
     */
    private static final Function<Object, SingleSource<DeviceStateModel>> GET_DEVICE_STATE =
        api -> ((SandboxRestrictedAPI) api).getDeviceState();

    /**
     * Keeps a state from the server on disk and in memory. Gives the state when its time-lapse
     * title has to be fetched, else nothing.
     */
    private synchronized Maybe<DeviceStateModel> storeState(DeviceStateModel state) throws IOException {
        // Loading from disk first makes old the previously saved state even when memory was still
        // empty, so the title check compares against it.
        ensureLoaded();
        DeviceStateModel old = deviceState;
        // Disk is written before memory; if save throws, deviceState keeps its old value and the
        // error goes down the stream.
        deviceStateStore.save(state);
        deviceState = state;
        return hasTimelapseTitlesChanged(old, state) ? Maybe.just(state) : Maybe.empty();
    }

    public synchronized void ensureLoaded() {
        // A failed load leaves deviceState null, so the next call tries to load again.
        if (deviceState == null) {
            try {
                deviceState = deviceStateStore.load();
            } catch (Exception e) {
                // Just proceed without value
            }
            deviceState = deviceState;
        }
    }

    public SubsCampaign getSubsCampaign() {
        ensureLoaded();

        // No state, no features or no campaign all give null without building the resolver.
        if (deviceState == null || deviceState.getFeatures() == null
            || deviceState.getFeatures().getSubsCampaign() == null) {

            return null;
        }

        // Failures are reported and tracked, as SUBS_ERROR for building the resolver and
        // SUBS_ERROR2 for resolving, and give null instead of throwing.
        if (subsHelper == null) {
            try {
                subsHelper = new SubsCampaignResolver();
            } catch (Throwable e) {
                Analytics.trackEvent("SUBS_ERROR");
                ErrorReporter.report(e);
            }
        }
        if (subsHelper != null) {
            try {
                return subsHelper.resolve(deviceState.getFeatures().getSubsCampaign());
            } catch (Throwable throwable) {
                Analytics.trackEvent("SUBS_ERROR2");
                ErrorReporter.report(throwable);
            }
        }
        return null;
    }

    public int getActionButtonColor() {
        ensureLoaded();
        Integer color;
        // A missing offer, button or color, or a color string that parseColor rejects or that is
        // null, falls back to the fixed default below.
        if (getUnlimitedAccessOffer() != null && getUnlimitedAccessOffer().getActionButton() != null
            && getUnlimitedAccessOffer().getActionButton().getBackgroundColor() != null
        ) {
            try {
                color = Color.parseColor(getUnlimitedAccessOffer().getActionButton().getBackgroundColor().getNormal());
            } catch (IllegalArgumentException | NullPointerException ignore) {
                color = null;
            }
        } else {
            color = null;
        }
        return color == null ? Color.parseColor("#FB2C49") : color;
    }

    public DeviceStateModel.UnlimitedAccessOffer getUnlimitedAccessOffer() {
        ensureLoaded();
        if (deviceState == null || deviceState.getFeatures() == null) {
            return null;
        }
        return deviceState.getFeatures().getUnlimitedAccessOffer();
    }

    public boolean isPutPixelTrigger() {
        ensureLoaded();
        if (deviceState == null) {
            // With no state at all the put_pixel trigger counts as on, while
            // isFirstColoringFinished treats the same case as off.
            return true;
        }
        return deviceState.getFeatures() != null && deviceState.getFeatures().getUnlimitedAccessOffer() != null
            && Objects.equals(deviceState.getFeatures().getUnlimitedAccessOffer().getTrigger(),
            "put_pixel");
    }

    public boolean isFirstColoringFinished() {
        ensureLoaded();
        if (deviceState == null) {
            return false;
        }
        return deviceState.getFeatures() != null && deviceState.getFeatures().getUnlimitedAccessOffer() != null
            && deviceState.getFeatures().getUnlimitedAccessOffer().getTriggers() != null
            && deviceState.getFeatures().getUnlimitedAccessOffer().getTriggers().contains("first_coloring_finished");
    }

    public boolean isGdprEnabled() {
        // Reads only what is already in memory; unlike the other getters it does not call
        // ensureLoaded, so it gives false until the state has been loaded.
        return deviceState != null && deviceState.getFeatures() != null
            && deviceState.getFeatures().getGdpr() != null
            ? deviceState.getFeatures().getGdpr().isEnabled() : false;
    }

    public List<Board.PaletteColor> getPalette() {
        List<Board.PaletteColor> palette = new ArrayList<>();
        ensureLoaded();
        if (deviceState != null && deviceState.getPalette() != null) {
            // Each color's index is its list position, so three colors become PaletteColor 0, 1
            // and 2; a non-null but empty list gives an empty palette, not the default one.
            for (int i = 0; i < deviceState.getPalette().size(); i++) {
                palette.add(new Board.PaletteColor(i, deviceState.getPalette().get(i)));
            }
        } else {
            palette = Board.getDefaultPalette();
        }
        return palette;
    }

    public boolean hasTimelapseTitlesChanged(DeviceStateModel old,
        DeviceStateModel current) {
        // Any missing level counts as an empty URL.
        String oldTitleUrl = (old == null || old.getFeatures() == null
            || old.getFeatures().getTimelapseTitles() == null) ?
            "" : old.getFeatures().getTimelapseTitles().getUrl();

        String currentTitleUrl = (current == null || current.getFeatures() == null
            || current.getFeatures().getTimelapseTitles() == null) ?
            "" : current.getFeatures().getTimelapseTitles().getUrl();

        // With no current URL no change is reported, whatever the old URL was.
        if (TextUtils.isEmpty(currentTitleUrl)) {
            return false;
        }

        // Example: equal old and current URLs with title.webp present give false; deleting
        // title.webp or changing the URL gives true.
        return !TextUtils.equals(oldTitleUrl, currentTitleUrl)
            || !new File(deviceStateStore.directory, "title.webp").exists();
    }

    /** The same as hasTimelapseTitlesChanged. */
    public boolean isTitleChanged(DeviceStateModel old, DeviceStateModel state) {
        return hasTimelapseTitlesChanged(old, state);
    }

    /**
     * message becomes the text/plain body. The request runs on the io scheduler and is observed on
     * the main thread.
     */
    public SingleObserveOn submitReport(final String recordId, final String type, final String message) {
        final RequestBody typeBody = RequestBody.create(MediaType.parse("text/plain"), message);
        // recordId and type are sent as the report's subject and details, and ReportSubmitter
        // fixes the platform field.
        return (SingleObserveOn) new SingleFlatMap<>(apiClient.createDeviceSingle(), new ReportSubmitter(recordId, type, typeBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
