/*
 * Stores board-list pages as JSON files in an app-private directory, one file per page number and
 * limit pair. Each access takes a keyed read/write lock whose key is the file's path string: the
 * existence check takes a read lock, while writes and deletes take a write lock. Clearing also
 * holds a write lock keyed by the directory path for the whole loop, and each file's own lock is
 * held while that file is deleted.
 */
package app.boards2;

import android.content.Context;

import app.boards.KeyedLockManager;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.sync.FileTypeFilter;

import sandbox.art.sandbox.repositories.entities.CachedBoardList;

public final class PageCache {
    public final File cacheDir;
    public final KeyedLockManager fileLock = new KeyedLockManager();
    public final Gson gson;

    public PageCache(Context context, Gson gson) {
        // getDir creates the directory if it does not exist; mode 0 is Context.MODE_PRIVATE.
        cacheDir = context.getDir("boards_index", 0);
        this.gson = gson;
    }

    public final void clearPages() {
        // lock the cacheDir
        // get the list of files
        // foreach file : locks file, removes it, unlocks file
        // unlocks cacheDir
        fileLock.lockWrite(String.valueOf(cacheDir));
        try {
            for (File f : cacheDir.listFiles(new FileTypeFilter(1))) {
                fileLock.lockWrite(String.valueOf(f));
                try {
                    f.delete();
                } finally {
                    fileLock.unlockWrite(String.valueOf(f));
                }
            }
        } finally {
            fileLock.unlockWrite(String.valueOf(cacheDir));
        }
    }

    public final boolean hasPage(int page, int limit) {
        File pageFile = pageFile(page, limit);
        fileLock.lockRead(String.valueOf(pageFile));
        try {
            // A file that exists but has zero length counts as no page, so an empty file is never
            // reported as cached.
            if (!pageFile.exists() || pageFile.length() <= 0L) {
                return false;
            }
            return true;
        } finally {
            fileLock.unlockRead(String.valueOf(pageFile));
        }
    }

    public final void writePage(int page, int limit, CachedBoardList pageResponse)
            throws IOException {
        File pageFile = pageFile(page, limit);
        fileLock.lockWrite(String.valueOf(pageFile));
        // FileOutputStream truncates an existing file, so writing the same page and limit replaces
        // the old contents instead of appending.
        try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(pageFile))) {
            byte[] contents = gson.toJson(pageResponse).getBytes(StandardCharsets.UTF_8);
            fos.write(contents);
        } finally {
            fileLock.unlockWrite(String.valueOf(pageFile));
        }
    }

    public final File pageFile(int page, int limit) {
        // Page 2 with limit 20 maps to page_2_20.v1; the trailing 1 is part of every name this
        // cache produces.
        return new File(cacheDir, String.format("page_%s_%s.v%s", page, limit, 1));
    }
}
