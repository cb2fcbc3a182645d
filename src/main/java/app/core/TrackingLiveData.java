/*
 * Keeps a LiveData value in sync with Room tables. When it becomes active, it adds itself to the
 * TaskOwner's set and schedules refreshTask. refreshTask registers the table observer once, then
 * recomputes while computeNeeded is set and posts the result. TableObserver runs invalidateTask on
 * the main thread; that task sets computeNeeded and reschedules a refresh only when observers are
 * active. dispatched guards the one-time registration, and computing lets only one refresh compute
 * at a time.
 */
package app.core;

import android.annotation.SuppressLint;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.queries.QueryCallable;

/**
 * A LiveData class that computes a block when LiveData becomes active.
 *<p>
 * It also tracks the given {@code tableNames} and re-runs the query if table is invalidated, as
 * long as there are active observers.
 *
 */
public final class TrackingLiveData<T> extends LiveData<T> {
    public final RoomDatabase database;
    public final boolean useQueryExecutor;
    public final Callable<T> computeCallable;
    public final TaskOwner observers;
    public final TableObserver observer;
    /**
     * Starts true so that the first refresh computes a value before any invalidation arrives.
     */
    public final AtomicBoolean computeNeeded = new AtomicBoolean(true);
    public final AtomicBoolean computing = new AtomicBoolean(false);
    public final AtomicBoolean dispatched = new AtomicBoolean(false);
    public final RefreshRunnable refreshTask = new RefreshRunnable();
    public final InvalidateRunnable invalidateTask = new InvalidateRunnable();

    @SuppressLint("RestrictedApi")
    public TrackingLiveData(RoomDatabase database,
                     TaskOwner observers, QueryCallable callable,
                     String[] tableNames) {
        this.database = database;
        // Always true here, so every schedule in this class goes to the transaction executor, and the query-executor
        // branches are never taken.
        useQueryExecutor = true;
        computeCallable = (Callable<T>) callable;
        this.observers = observers;
        //noinspection ConstantConditions
        observer = new TableObserver(this, tableNames);
    }

    @Override
    public final void onActive() {
        ((Set) observers.liveDataSet).add(this);
        (useQueryExecutor ? database.getTransactionExecutor() : database.getQueryExecutor()).execute(refreshTask);
    }

    @Override
    public final void onInactive() {
        ((Set) observers.liveDataSet).remove(this);
    }

    final class RefreshRunnable implements Runnable {

        @Override
        public final void run() {
            // Registration happens at most once per instance, and addWeakObserver keeps the
            // tracker from holding this LiveData alive.
            if (dispatched.compareAndSet(false, true)) {
                RoomDatabase db = database;
                TableObserver observer = TrackingLiveData.this.observer;
                InvalidationTracker tracker = db.getInvalidationTracker();
                tracker.addWeakObserver(observer);
            }
            boolean computed;
            // The outer loop runs again when an invalidation lands after computing was released,
            // so a flag set between the inner loop and the finally block is not lost.
            do {
                computed = false;
                if (computing.compareAndSet(false, true)) {
                    // as long as it is invalid, keep computing.
                    try {
                        T value = null;
                        // Keeps calling while invalidations arrive during a computation; only the
                        // last computed value is posted.
                        while (computeNeeded.compareAndSet(true, false)) {
                            try {
                                value = computeCallable.call();
                                computed = true;
                            } catch (Exception e) {
                                throw new RuntimeException("Exception while computing database"
                                        + " live data.", e);
                            }
                        }
                        if (computed) {
                            postValue(value);
                        }
                    } finally {
                        //noinspection ConstantConditions
                        computing.set(false);
                    }
                }
            } while (computed && computeNeeded.get());
        }
    }

    final class InvalidateRunnable implements Runnable {

        @Override
        public final void run() {
            final boolean isActive = hasActiveObservers();
            // The flag flips only from false to true, so repeated invalidations before a refresh
            // schedule at most one task. With no active observers the flag simply stays set, and
            // the refresh scheduled by the next onActive computes.
            if (computeNeeded.compareAndSet(false, true) && isActive) {
                final Executor executor;
                if (useQueryExecutor) {
                    executor = database.getTransactionExecutor();
                } else {
                    executor = database.getQueryExecutor();
                }
                executor.execute(refreshTask);
            }
        }
    }
}
