/*
 * When a StatsTracker exists, runs its TrackerCallable on an I/O thread. The result goes to
 * MultiActionListener, or an error to ResultConsumer, on the main thread. Without a tracker, the
 * run does nothing, and each run starts its own subscription.
 */
package app.bootstrap;

import app.callbacks.MultiActionListener;
import app.animation.fragments.ResultConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.stats.StatsTracker;
import tasks.TrackerCallable;

public final class StatsSyncTask implements Runnable {
    @Override
    public void run() {
        StatsTracker statsTracker = StatsTracker.instance;
        if (statsTracker != null) {
            new SingleFromCallable<>(new TrackerCallable(statsTracker, 4))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerSingleObserver<>(new MultiActionListener(statsTracker, 9), new ResultConsumer(5)));
        }
    }
}
