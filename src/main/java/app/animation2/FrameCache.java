/*
 * Tracks the cache keys of animation frames and takes an unused frame's bitmap reference out of a
 * shared counting memory cache so it can be reused. Keys in pendingKeys are taken oldest first.
 * Each key is removed from the set under this object's lock, and then from the cache's exclusive
 * and cached maps under the cache's lock. A frame key pairs an animation's key with a frame index.
 * The CacheOwner created in the constructor points back to this cache.
 */
package app.animation2;

import android.net.Uri;

import app.cache.CountingMemoryCache;
import app.common.Objects;
import app.keys.SimpleCacheKey;
import com.facebook.cache.common.CacheKey;
import app.references.CloseableReference;
import app.util.CoroutineUtils;

import com.facebook.imagepipeline.image.CloseableImage;

import java.util.Iterator;
import java.util.LinkedHashSet;

public final class FrameCache {
    /**
     * Keeps insertion order, so evictOne always takes the oldest key first; evictOne reads and
     * changes it only while holding this object's monitor.
     */
    public final LinkedHashSet<CacheKey> pendingKeys;
    public final CacheKey cacheKey;
    public final CountingMemoryCache<CacheKey, CloseableImage> imageCache;
    public final CacheOwner listener;

    public FrameCache(SimpleCacheKey cacheKey, CountingMemoryCache<CacheKey, CloseableImage> cache) {
        this.cacheKey = cacheKey;
        this.imageCache = cache;
        this.pendingKeys = new LinkedHashSet<>();
        this.listener = new CacheOwner(this);
    }

    public static final class FrameCacheKey implements CacheKey {
        public final CacheKey key;
        public final int frameIndex;

        public FrameCacheKey(CacheKey key, int frameIndex) {
            this.key = key;
            this.frameIndex = frameIndex;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof FrameCacheKey) {
                FrameCacheKey frameCacheKey = (FrameCacheKey) obj;
                return this.frameIndex == frameCacheKey.frameIndex && this.key.equals(frameCacheKey.key);
            }
            return false;
        }

        public int hashCode() {
            // Built from the same two fields that equals compares, so equal keys hash alike; for
            // example, a key hash of 2 with frame 3 gives 2*1013+3 = 2029.
            return (this.key.hashCode() * 1013) + this.frameIndex;
        }

        public String toString() {
            Objects.ToStringHelper helper = Objects.toStringHelper(this);
            helper.add(this.key, "imageCacheKey");
            helper.add(String.valueOf(this.frameIndex), "frameIndex");
            return helper.toString();
        }

        @Override
        public String getUriString() {
            // A frame key has no single URI of its own; URI matching goes through containsUri,
            // which delegates to the wrapped animation key.
            return null;
        }

        @Override
        public boolean containsUri(Uri uri) {
            return key.containsUri(uri);
        }

        @Override
        public boolean isResourceIdForDebugging() {
            return false;
        }
    }

    // Takes the oldest pending frame that is no longer in use out of the memory cache for reuse
    public final CloseableReference<CloseableImage> evictOne() {
        CacheKey cacheKey = null;
        CloseableReference<CloseableImage> result = null;
        // Repeats until some key yields a reference or the set runs empty. A key whose entry is
        // not in exclusiveEntries is dropped from the set and skipped.
        do {
            // Only the key set is touched under this lock. The cache lock is taken afterwards and
            // separately, so the two locks are never held together here.
            synchronized (this) {
                Iterator<CacheKey> iterator = pendingKeys.iterator();
                if (iterator.hasNext()) {
                    cacheKey = iterator.next();
                    iterator.remove();
                } else {
                    cacheKey = null;
                }
            }
            if (cacheKey != null) {
                CountingMemoryCache<CacheKey, CloseableImage> cacheImageCache = imageCache;
                boolean removed = false;
                CountingMemoryCache.Entry<CacheKey, CloseableImage> removedEntry = null;
                synchronized (cacheImageCache) {
                    // Removal from exclusiveEntries succeeding is what marks the entry as free to
                    // take; the state check below then requires a client count of zero.
                    removedEntry = cacheImageCache.exclusiveEntries.remove(cacheKey);
                    if (removedEntry != null) {
                        CountingMemoryCache.Entry<CacheKey, CloseableImage> cached = cacheImageCache.cachedEntries.remove(cacheKey);
                        CoroutineUtils.checkState(cached.clientCount == 0);
                        result = cached.valueRef;
                        removed = true;
                    }
                }
                // The observer is notified after the cache lock is released, once the entry has
                // left both maps.
                if (removed) {
                    CountingMemoryCache.maybeNotifyExclusiveEntryRemoval(removedEntry);
                }
            } else {
                result = null;
            }
            if (result != null) {
                return result;
            }
        } while (cacheKey != null);
        return result;
    }
}
