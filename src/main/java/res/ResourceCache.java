/*
 * Lists are filed first under a CacheKey of resources and theme, then under an int key in a
 * SparseArray. The WeakHashMap drops a key's lists once that CacheKey object is no longer strongly
 * reachable. typedValue gives each thread its own TypedValue.
 */
package res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.Objects;
import java.util.WeakHashMap;

/** The cache of inflated color state lists, per resources and theme, guarded by cacheLock. */
public final class ResourceCache {

    public static final Object cacheLock = new Object();
    public static final WeakHashMap<CacheKey, SparseArray<CacheEntry>> colorStateCache = new WeakHashMap<>(0);
    public static final ThreadLocal<TypedValue> typedValue = new ThreadLocal<>();

    private ResourceCache() {
    }

    /** A list and the configuration it was inflated under. */
    public static final class CacheEntry {
        public final ColorStateList value;
        public final Configuration configuration;

        public CacheEntry(ColorStateList value, Configuration configuration) {
            this.value = value;
            this.configuration = configuration;
        }
    }

    public static final class CacheKey {
        public final Resources resources;
        public final Resources.Theme theme;

        public CacheKey(Resources resources, Resources.Theme theme) {
            this.resources = resources;
            this.theme = theme;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey other = (CacheKey) o;
            // Keys match when the resources are equal and the themes are equal or both null;
            // resources must not be null, or this call throws.
            return resources.equals(other.resources) && Objects.equals(theme, other.theme);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys land in the same
            // bucket.
            return Objects.hash(resources, theme);
        }
    }
}
