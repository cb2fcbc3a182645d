/*
 * Holds the app's shared repositories and stores as lazily created, process-wide singletons. Each
 * getter is synchronized on the class. It builds its instance on the first call from the context
 * picked by resolveContext and returns that same instance afterwards, so concurrent first calls
 * still create only one. The fields are public, so they can also be read or assigned directly. A
 * field read before its getter has run is null.
 */
package app.boards;

import android.annotation.SuppressLint;
import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

import app.bootstrap.App;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class AppServices
{

    /**
     * The lint suppression covers static fields that keep objects built from a Context.
     * resolveContext prefers App.getContext() for these, so the caller's context is kept only when
     * that one is null.
     */
    @SuppressLint("StaticFieldLeak")
    public static RecordStore defaultRecordStore;
    @SuppressLint("StaticFieldLeak")
    public static BoardsRepository boardsRepository;
    @SuppressLint("StaticFieldLeak")
    public static BoardsManager rawStore;
    @SuppressLint("StaticFieldLeak")
    public static RecordStore userRecordStore;
    @SuppressLint("StaticFieldLeak")
    public static DeviceStateRepository cacheStore;
    @SuppressLint("StaticFieldLeak")
    public static CollectionRepository dataStore;
    @SuppressLint("StaticFieldLeak")
    public static PresetsRepository mediaStore;
    @SuppressLint("StaticFieldLeak")
    public static Object fileStore;
    @SuppressLint("StaticFieldLeak")
    public static HintsRepository pageStore;
    public static ColoringPresetsRepository frameStore;
    @SuppressLint("StaticFieldLeak")
    public static AccountRepository assetStore;
    @SuppressLint("StaticFieldLeak")
    public static AnimatedFrameStore syncStore;
    @SuppressLint("StaticFieldLeak")
    public static ViewModePreferences queueStore;
    @SuppressLint("StaticFieldLeak")
    public static Object historyStore;
    /** Made by the first board screen that loads suggestions. */
    public static SuggestionLoader suggestionLoader;

    /**
     * Returns App.getContext() whenever it is non-null and then ignores fallback. Only when it is
     * null is the caller's context used, and that case is reported as an analytics event. Whatever
     * is returned here is kept for the life of the singleton built from it.
     */
    public static Context resolveContext(Context fallback) {
        if (App.getContext() != null) {
            return App.getContext();
        }
        Analytics.trackEvent("AppContextNull-3");
        return fallback;
    }

    /*
     * singleton repository get methods
     */

    public static synchronized AccountRepository getAssetStore(final Context context) {
        // The null check and the assignment run inside one synchronized call, which is why every
        // getter here is synchronized. The context argument matters only on the first call; later
        // calls return the existing instance even when given another context.
        if (assetStore == null)
            assetStore = new AccountRepository(resolveContext(context));
        return assetStore;
    }

    public static synchronized AnimatedFrameStore getSyncStore(final Context context) {
        if (syncStore == null)
            syncStore = new AnimatedFrameStore(resolveContext(context));
        return syncStore;
    }

    public static synchronized ViewModePreferences getQueueStore(final Context context) {
        if (queueStore == null)
            queueStore = new ViewModePreferences(resolveContext(context));
        return queueStore;
    }

    public static synchronized BoardsRepository getBoardsRepository(final Context context) {
        if (boardsRepository == null)
            boardsRepository = new BoardsRepository(resolveContext(context));
        return boardsRepository;
    }

    public static synchronized CollectionRepository getDataStore(final Context context) {
        if (dataStore == null)
            dataStore = new CollectionRepository(resolveContext(context));
        return dataStore;
    }

    public static synchronized ColoringPresetsRepository getFrameStore(final Context context) {
        if (frameStore == null)
            frameStore = new ColoringPresetsRepository(resolveContext(context));
        return frameStore;
    }

    public static synchronized DeviceStateRepository getCacheStore(final Context context) {
        if (cacheStore == null)
            cacheStore = new DeviceStateRepository(resolveContext(context));
        return cacheStore;
    }

    public static synchronized BoardsManager getRawStore(final Context context) {
        if (rawStore == null)
            rawStore = new BoardsManager(resolveContext(context));
        return rawStore;
    }

    public static synchronized HintsRepository getPageStore(final Context context) {
        if (pageStore == null)
            pageStore = new HintsRepository(resolveContext(context));
        return pageStore;
    }

    public static synchronized PresetsRepository getMediaStore(final Context context) {
        if (mediaStore == null) {
            mediaStore = new PresetsRepository(resolveContext(context));
        }
        return mediaStore;
    }

    public static synchronized RecordStore getDefaultRecordStore(final Context context) {
        // Both record stores come from the same factory and differ only by the name passed in,
        // "default" here and "user" below. They are two separate instances cached in separate
        // fields.
        if (defaultRecordStore == null)
            defaultRecordStore = RecordStore.create(resolveContext(context), "default");
        return defaultRecordStore;
    }

    public static synchronized RecordStore getUserRecordStore(final Context context) {
        if (userRecordStore == null)
            userRecordStore = RecordStore.create(resolveContext(context), "user");
        return userRecordStore;
    }
}
