package app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Checks of arguments and state, the hash of generated ids, lock keys of stored files. */
public final class CoroutineUtils {

    private CoroutineUtils() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /** The MD5 of the text as 32 hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key under which the item with this id in the folder is locked. */
    public static String lockKey(File dir, String id) {
        return new File(dir, id).getAbsolutePath();
    }

    public static String keyFor(File file, String id) {
        return lockKey(file, id);
    }

    /** The full-screen background of a wallpaper: a copy of the scaled image. */
    public static Bitmap prepareBitmap(Object board, Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
