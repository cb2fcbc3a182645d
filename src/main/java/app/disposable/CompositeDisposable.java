/*
 * Collects disposables in a lazily created open-addressed hash set and disposes them together.
 * Once dispose has run, the set is dropped and the container stays disposed: any later add
 * disposes its argument at once and returns false. Every mutation reads the volatile flag first
 * and then checks it again under a lock on this object, so calls on an already disposed container
 * skip locking. Members are disposed outside the lock, and their failures are gathered and thrown
 * after all members have been tried.
 */
package app.disposable;

import collection.ObjectHashSet;
import container.DisposableContainer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;
import app.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/** A disposable container that can hold onto multiple other Disposables. */
public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Null until the first add, and set back to null when the container is disposed.
     */
    public ObjectHashSet<Disposable> disposables;
    public volatile boolean disposed;

    @Override
    public final boolean add(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("disposable is null");
        }
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    ObjectHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new ObjectHashSet<>();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so the given disposable is disposed
        // right away.
        disposable.dispose();
        return false;
    }

    @Override
    public final boolean remove(Disposable disposable) {
        // Only a disposable that was actually found and removed gets disposed; an unknown one is
        // left alone and false is returned.
        if (removeFromSet(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public final void dispose() {
        if (disposed) {
            return;
        }
        ObjectHashSet<Disposable> set;
        List<Throwable> errors = null;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag and the set are swapped under the lock. A concurrent add therefore either
            // lands in the set captured here or sees disposed and disposes its own argument.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        if (set == null) {
            return;
        }

        // Scans the backing table directly; empty slots are null, so the instanceof check skips
        // them.
        for (Object o : set.table) {
            if (o instanceof Disposable) {
                Disposable disposable = (Disposable) o;
                try {
                    disposable.dispose();
                } catch (Throwable ex) {
                    // Fatal errors are thrown at once; other errors are collected so the remaining
                    // members are still disposed.
                    MiscUtils.rethrowFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                // One failure is thrown by itself, while two or more are combined into a
                // CompositeException.
                throw ExceptionHelper.a(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public final boolean removeFromSet(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("disposables is null");
        }
        // Unlike remove, this method only takes the element out of the set and does not dispose
        // it.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            ObjectHashSet<Disposable> set = disposables;

            if (set != null) {
                Object[] table = set.table;
                int mask = set.mask;
                // spread the hash code and map it to a slot of the open-addressed table
                int hash = disposable.hashCode() * -1640531527;
                int index = (hash ^ hash >>> 16) & mask;
                Object entry = table[index];
                boolean result = false;
                if (entry != null) {
                    if (entry.equals(disposable)) {
                        set.removeAt(index, mask, table);
                        result = true;
                    } else {
                        for (; ; ) {
                            // Linear probing: moves to the next slot, wrapping around through the
                            // mask, until a match is found or a null slot shows the element is
                            // absent.
                            index = (index + 1) & mask;
                            Object next = table[index];
                            if (next == null) {
                                break;
                            }
                            if (next.equals(disposable)) {
                                set.removeAt(index, mask, table);
                                result = true;
                                break;
                            }
                        }
                    }
                }
                if (result) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }
}
