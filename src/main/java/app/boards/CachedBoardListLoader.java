/*
 * Reads one cached page of the board list from disk as a Callable, parsing the page file as JSON
 * into a CachedBoardList.
 */
package app.boards;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.boards2.PageCache;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.CachedBoardList;

public final class CachedBoardListLoader implements Callable {
    public final BoardsRepository repository;
    public final int page;
    public final int pageSize;

    public CachedBoardListLoader(BoardsRepository repository, int page, int pageSize) {
        this.repository = repository;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public CachedBoardList call() throws IOException {
        PageCache pageCache = repository.pageCache;
        // The file is chosen by both page and page size, so the same page number cached with a
        // different size is a different file.
        File file = pageCache.pageFile(page, pageSize);
        // The read lock is keyed by the file's path string and covers both the exists check and
        // the parse.
        pageCache.fileLock.lockRead(String.valueOf(file));
        CachedBoardList list;
        try {
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    list = pageCache.gson.fromJson(reader, CachedBoardList.class);
                }
            } else {
                // A page that was never cached gives null, not an error.
                list = null;
            }
        } finally {
            // Released in finally, so a failed read or parse still frees the lock; its exception
            // then reaches the caller.
            pageCache.fileLock.unlockRead(String.valueOf(file));
        }
        return list;
    }
}
