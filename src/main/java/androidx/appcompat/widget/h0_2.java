package androidx.appcompat.widget;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's Rx helper (placed in this package by the minifier).
 */
public final class h0_2 {

    /** The completable, with its end delivered on the main thread. */
    public static Completable a(Completable completable) {
        return completable.observeOn(AndroidSchedulers.mainThread());
    }
}
