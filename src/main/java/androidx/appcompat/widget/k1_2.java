package androidx.appcompat.widget;

import java.io.File;

import storage.FileResolver;

/**
 * The app's file-store helpers (placed in this package by the minifier).
 */
public final class k1_2 {

    /** The file of the given store in a board's directory. */
    public static File a(FileResolver store, File boardDir) {
        return store.resolveFile(boardDir);
    }

    /** Whether the store holds a non-empty file in the board's directory. */
    public static boolean b(FileResolver store, File boardDir) {
        File file = store.resolveFile(boardDir);
        return file.exists() && file.length() > 0L;
    }
}
