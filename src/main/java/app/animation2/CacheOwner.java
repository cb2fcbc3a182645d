/*
 * Holds a back-reference to its frame cache while acting as an observer of counting memory cache
 * entry state.
 */
package app.animation2;

import app.cache.CountingMemoryCache;
import com.facebook.cache.common.CacheKey;

public final class CacheOwner implements CountingMemoryCache.EntryStateObserver<CacheKey> {
    public final FrameCache frameCache;

    public CacheOwner(FrameCache frameCache) {
        this.frameCache = frameCache;
    }
}
