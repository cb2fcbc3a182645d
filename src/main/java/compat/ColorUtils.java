/*
 * Collects context helpers: permission and resource lookups that choose the call suited to the
 * running Android version, a cached ColorStateList loader, a network check, analytics logging, and
 * zip and folder copying. The nested Api classes only forward to Context methods that exist from
 * their API level on, so callers check Build.VERSION.SDK_INT first, as getColor and getDrawable
 * do. getColorStateListCompat shares a cache in ResourceCache guarded by ResourceCache.cacheLock.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import app.graphics.ColorMath;
import com.microsoft.appcenter.analytics.Analytics;
import org.apache.commons.io.FileUtils;
import res.ColorStateListInflater;
import res.ResourceCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.util.WeakHashMap;

@SuppressLint("PrivateConstructorForUtilityClass")
public class ColorUtils
{
    /**
     * Checks the permission for this process's own pid and uid and returns the Context result code
     * for granted or denied. A null name fails at once with a NullPointerException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * From API 23, Context.getColor resolves the colour against the context's theme; older
     * versions use the deprecated Resources call, which has no theme.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Api23Impl.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * These wrappers are grouped by the first API level that has their Context methods. On an
     * older device the method is missing, so callers must check SDK_INT before calling one.
     */
    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api16Impl {
        public static void startActivities(Context context, Intent[] intents, Bundle options) {
            context.startActivities(intents, options);
        }

        public static void startActivity(Context context, Intent intent, Bundle options) {
            context.startActivity(intent, options);
        }
    }

    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api19Impl {
        public static File[] getExternalFilesDirs(Context context, String type) {
            return context.getExternalFilesDirs(type);
        }

        public static File[] getObbDirs(Context context) {
            return context.getObbDirs();
        }

        public static File[] getExternalCacheDirs(Context context) {
            return context.getExternalCacheDirs();
        }
    }

    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api21Impl {
        public static Drawable getDrawable(Context context, int id) {
            return context.getDrawable(id);
        }

        public static File getNoBackupFilesDir(Context context) {
            return context.getNoBackupFilesDir();
        }

        public static File getCodeCacheDir(Context context) {
            return context.getCodeCacheDir();
        }
    }

    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api23Impl {
        public static int getColor(Context context, int id) {
            return context.getColor(id);
        }

        public static <T> T getSystemService(Context context, Class<T> serviceClass) {
            return context.getSystemService(serviceClass);
        }

        public static String getSystemServiceName(Context context, Class<?> serviceClass) {
            return context.getSystemServiceName(serviceClass);
        }
    }

    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api24Impl {
        public static boolean isDeviceProtectedStorage(Context context) {
            return context.isDeviceProtectedStorage();
        }

        public static Context createDeviceProtectedStorageContext(Context context) {
            return context.createDeviceProtectedStorageContext();
        }

        public static File getDataDir(Context context) {
            return context.getDataDir();
        }
    }

    @SuppressLint("PrivateConstructorForUtilityClass")
    public static final class Api26Impl {
        public static ComponentName startForegroundService(Context context, Intent service) {
            return context.startForegroundService(service);
        }
    }



    /**
     * The cache maps (resources, theme) to a SparseArray keyed by resource id, and each entry
     * remembers the Configuration it was inflated under. A hit counts only while that
     * configuration still equals the current one. After a rotation or a locale change, for
     * example, the stale entry is dropped and the list is built again.
     */
    public static ColorStateList getColorStateListCompat(Context context, int id) {
        final Resources resources = context.getResources();
        final Resources.Theme theme = context.getTheme();
        final ResourceCache.CacheKey key = new ResourceCache.CacheKey(resources, theme);
        ColorStateList cached;
        synchronized (ResourceCache.cacheLock) {
            final SparseArray<ResourceCache.CacheEntry> cachedConfigs = ResourceCache.colorStateCache.get(key);
            if (cachedConfigs != null && cachedConfigs.size() > 0) {
                final ResourceCache.CacheEntry configs = cachedConfigs.get(id);
                if (configs != null) {
                    if (configs.configuration.equals(resources.getConfiguration())) {
                        cached = cachedConfigs.get(id).value;
                    } else {
                        // Remove the cached result if the configuration doesn't match
                        cachedConfigs.remove(id);
                        cached = null;
                    }
                } else {
                    // Local cache miss
                    cached = null;
                }
            } else {
                // Local cache miss
                cached = null;
            }
        }
        if (cached != null) {
            // Local cache hit
            return cached;
        }

        // Attempt to resolve a ColorStateList from the color resource for xml files since
        // ColorStateLists can only come from xml
        TypedValue value = ResourceCache.typedValue.get();
        // The TypedValue is reused from ResourceCache and created on first use, so a lookup does
        // not allocate a new one each time.
        if (value == null) {
            value = new TypedValue();
            ResourceCache.typedValue.set(value);
        }
        resources.getValue(id, value, true);
        // resolveRefs is true, so the type is that of the final value. A colour-int type means a
        // plain colour with no XML to inflate, and the framework call at the end builds the list.
        boolean isColorInt = value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!isColorInt) {
            // Only XML can hold a state list. If inflation throws, the error is logged and the
            // framework call below gets its chance. The parser is closed in every case.
            XmlResourceParser parser = resources.getXml(id);
            ColorStateList colorStateList;
            try {
                colorStateList = ColorStateListInflater.inflate(resources, parser, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                colorStateList = null;
            } finally {
                parser.close();
            }
            if (colorStateList != null) {
                // Only lists inflated here are cached, stored with the configuration current at
                // insertion; results of the framework fallback are not cached.
                synchronized (ResourceCache.cacheLock) {
                    WeakHashMap<ResourceCache.CacheKey, SparseArray<ResourceCache.CacheEntry>> cache = ResourceCache.colorStateCache;
                    SparseArray<ResourceCache.CacheEntry> entries = cache.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(key, entries);
                    }
                    entries.append(id, new ResourceCache.CacheEntry(colorStateList, key.resources.getConfiguration()));
                }
                return colorStateList;
            }
        }
        // Reached for colour ints and failed inflations; the theme-aware overload exists only from
        // API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColorStateList(id, theme);
        } else {
            return resources.getColorStateList(id);
        }
    }


    /**
     * From API 21 the drawable comes through Context, which applies the context's theme; older
     * versions use the unthemed Resources call.
     */
    public static Drawable getDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Api21Impl.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }


    public static final Object LOCK_A = new Object();
    public static final Object LOCK_B = new Object();

    /** The colour with its alpha replaced. */
    public static int withAlpha(int color, int alpha) {
        return ColorMath.withAlpha(color, alpha);
    }

    /** A colour whose relative luminance is under one half. */
    public static boolean isDarkColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or an active network
     * that is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the network can be reached for an online offer. */
    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /** Reports an event to the analytics service. */
    public static void logEvent(String name, Map<String, String> properties) {
        Analytics.trackEvent(name, properties);
    }

    /**
     * Writes the files into a zip archive; entries are named by their path below basePath, or by
     * their own name when basePath is null. Folders become folder entries.
     */
    public static void zipFiles(File zipFile, String basePath, File[] files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                // With basePath "/data/app" and file "/data/app/a/b.png", substring leaves
                // "/a/b.png", and stripping the leading slashes gives "a/b.png". Only basePath's
                // length is used, so it must be a prefix of each absolute path.
                String name = basePath == null ? file.getName()
                        : file.getAbsolutePath().substring(basePath.length()).replaceFirst("^/+", "");
                // Only the listed files are written. A folder becomes one empty entry ending in
                // "/", and its contents are added only if they are in files too.
                if (file.isDirectory()) {
                    out.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    out.putNextEntry(new ZipEntry(name));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                }
                out.closeEntry();
            }
        }
    }

    /** Unpacks a zip archive into the folder. */
    public static void unzip(File zipFile, File targetDir) {
        // ZipFile, unlike ZipInputStream, refuses a file that is no zip (ZipException).
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(targetDir, entry.getName());
                String targetPath = targetDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // Each entry is resolved canonically against targetDir. A name such as "../x" that
                // lands outside it stops the unpack with an IOException, and files written before
                // that stay on disk.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry lies outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for files too, since an archive may list a file
                // without a separate entry for its folder.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            // IOExceptions, including the outside-folder check, leave as UncheckedIOException, so
            // callers need not declare them.
            throw new UncheckedIOException(e);
        }
    }

    public static void copyDirectory(File sourceDir, File targetDir) throws IOException {
        // Commons IO copies the whole tree recursively and creates targetDir when it is missing.
        FileUtils.copyDirectory(sourceDir, targetDir);
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. Neither stream is closed here; the callers'
     * try blocks own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
