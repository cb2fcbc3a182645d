/*
 * Hands out one read-write lock per string key and drops locks that nobody uses. Each lock call
 * first counts the key in holdCounts, and the matching unlock lowers that count again. Both maps
 * are guarded by mutex. Callers must pair lockRead with unlockRead and lockWrite with unlockWrite
 * on the same key.
 */
package app.boards;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class KeyedLockManager
{

    public final Object mutex = new Object();
    public final HashMap<String, ReentrantReadWriteLock> locks = new HashMap<>();
    public final HashMap<String, Integer> holdCounts = new HashMap<>();
    public final AtomicInteger opCounter = new AtomicInteger(0);

    public void pruneLocks() {
        // The counter rises on each call, and the sweep runs only once it has reached 500, that is
        // on the 501st call since the last reset. It is reset to zero afterwards.
        if (opCounter.getAndIncrement() < 500) {
            return;
        }
        synchronized (mutex) {
            Iterator<String> keys = holdCounts.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // A positive count means some thread is between retainKey and releaseKey, possibly
                // still waiting for the lock, so that entry is kept.
                if (holdCounts.get(key) > 0) {
                    continue;
                }
                ReentrantReadWriteLock lock = locks.get(key);
                if (lock != null && (lock.getReadLockCount() == 0 && !lock.isWriteLocked())) {
                    locks.remove(key);
                    keys.remove();
                }
            }
        }
        opCounter.set(0);
    }

    /*
     * locks
     */

    public ReentrantReadWriteLock getLock(final String apiTag) {
        synchronized (mutex) {
            final ReentrantReadWriteLock rw;
            if (locks.containsKey(apiTag)) {
                rw = locks.get(apiTag);
            } else {
                rw = new ReentrantReadWriteLock();
                locks.put(apiTag, rw);
            }
            return rw;
        }
    }

    public void retainKey(final String apiTag) {
        synchronized (mutex) {
            int count = holdCounts.containsKey(apiTag) ? holdCounts.get(apiTag) : 0;
            holdCounts.put(apiTag, ++count);
        }
    }

    public void releaseKey(final String apiTag) {
        synchronized (mutex) {
            final Integer holdCount = holdCounts.get(apiTag);
            if (holdCount != null) {
                holdCounts.put(apiTag, holdCount - 1);
                pruneLocks();
            }
        }
    }

    public void lockRead(final String apiTag) {
        // The key is counted before the possibly blocking lock call, so a prune while this thread
        // waits sees a positive count and leaves this lock in the map.
        retainKey(apiTag);
        final ReentrantReadWriteLock rw = getLock(apiTag);
        rw.readLock().lock();
    }

    public void unlockRead(final String apiTag) {
        final ReentrantReadWriteLock rw = getLock(apiTag);
        rw.readLock().unlock();
        // The count is lowered only after unlocking, so the key stays counted until the lock is
        // actually free.
        releaseKey(apiTag);
    }

    public void lockWrite(final String apiTag) {
        retainKey(apiTag);
        getLock(apiTag).writeLock().lock();
    }

    public void unlockWrite(final String apiTag) {
        final ReentrantReadWriteLock rw = getLock(apiTag);
        rw.writeLock().unlock();
        releaseKey(apiTag);
    }
}
