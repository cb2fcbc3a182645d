/*
 * Wraps MutableLiveData with a shared "pending" flag that setValue raises and the first observer
 * wrapper to run clears.
 */
package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live data for one-off events: each value that is set is delivered once.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {
	/**
	 * A single flag is shared by all observers, not one per observer.
	 */
	public final AtomicBoolean dispatched = new AtomicBoolean(false);

	@Override
	public final void observe(LifecycleOwner owner, Observer<? super T> observer) {
		if (hasActiveObservers()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}

		super.observe(owner, value -> {
			// compareAndSet lets only the first wrapper to run deliver; the others skip the same
			// value.
			if (dispatched.compareAndSet(true, false)) {
				observer.onChanged(value);
			}
		});
	}

	@Override
	public final void setValue(T value) {
		// The flag is set before super.setValue, because observers are notified inside that call.
		dispatched.set(true);
		super.setValue(value);
	}
}
