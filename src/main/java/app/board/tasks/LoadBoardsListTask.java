/*
 * Builds one page of board metadata from the board directories on disk and returns it to the
 * callback as a BoardRepository, together with the id of the next matching board after the page.
 * With no filters, only directories listed in the board index are used, in index order. With
 * COLORED, directories are ordered newest first by the time of their stored record or, failing
 * that, of their meta.json. The list is then walked from the requested board id, collecting up to
 * limit boards that pass matchesFilters.
 */
package app.board.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.widget.k1_2;

import app.boards2.BoardIndex;
import app.boards2.IndexComparator;

import app.boards.AppServices;
import app.boards.DirectoryFileFilter;
import app.boards.ResultCallback;

import app.bootstrap.App;

import com.microsoft.appcenter.crashes.Crashes;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.BoardsRepository.BoardFilter;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Board.Property;

import storage.RecordStore;

import app.store.BoardStorage;

public final class LoadBoardsListTask extends AsyncTask<Object, Object, Object>
{
    public BoardsRepository repository;
    /**
     * Board id the page starts at; null starts at the first directory. If no directory has this
     * name, no board is collected and the page is empty.
     */
    public String boardId;
    /**
     * Maximum number of boards in the page; with 0, nothing is collected and the scan only looks
     * for the next-page id.
     */
    public int limit;
    /**
     * Null means the default listing of indexed boards. Otherwise, only whether the list contains
     * COLORED changes the ordering and matchesFilters.
     */
    public List<BoardFilter> filters;
    public ResultCallback<BoardRepository> callback;

    public LoadBoardsListTask(BoardsRepository repository,
                              String boardId, int limit, List<BoardFilter> filters,
                              ResultCallback<BoardRepository> callback)
    {
        this.repository = repository;
        this.boardId = boardId;
        this.limit = limit;
        this.filters = filters;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object... voids)
    {
        List<Board> boards = new ArrayList<>();
        File[] files = repository.boardsDir.listFiles(new DirectoryFileFilter(0));
        boolean loadAll = filters == null;
        if (loadAll)
        {
            /* Keep only the boards present in the index. */
            BoardIndex boardIndex = repository.boardIndex;
            List<File> indexedFiles = new ArrayList<>();
            if (files != null)
            {
                // The lock on boardIds is held so that no thread changes the set during the
                // membership checks.
                synchronized (boardIndex.boardIds)
                {
                    for (File file : files)
                    {
                        if (boardIndex.boardIds.contains(file.getName()))
                        {
                            indexedFiles.add(file);
                        }
                    }
                }
            }
            files = indexedFiles.toArray(new File[0]);
        }
        // listFiles returns null when the directory cannot be listed; an empty array lets the code
        // below produce an empty page.
        if (files == null)
        {
            files = new File[0];
        }
        // A non-null filter list without COLORED takes the else branch and is sorted in index
        // order.
        if (filters != null && filters.contains(BoardFilter.COLORED))
        {
            Context appContext = App.getContext();
            BoardStorage boardsRepository = AppServices.getBoardsRepository(appContext);
            app.boards.RecordStore defaultRecordStore = AppServices.getDefaultRecordStore(appContext);
            ModifiedFile[] relatedObjectsSorted = new ModifiedFile[files.length];
            for (int i = 0; i < files.length; i++)
            {
                String boardName = files[i] == null ? null : files[i].getName();
                File boardFile = files[i];
                RecordStore recordStore = defaultRecordStore.recordSerializer;
                File recordFile = new File(defaultRecordStore.directory, boardName);
                File storedFile;
                // The primary store is tried before the fallback store. When neither check passes,
                // storedFile stays null and the time is taken from meta.json below.
                if (k1_2.b(recordStore.primaryStore, recordFile))
                {
                    storedFile = k1_2.a(recordStore.primaryStore, recordFile);
                }
                else if (k1_2.b(recordStore.fallbackStore, recordFile))
                {
                    storedFile = k1_2.a(recordStore.fallbackStore, recordFile);
                }
                else
                {
                    storedFile = null;
                }
                long lastModified;
                // A missing or empty record file counts as time 0, which triggers the meta.json
                // fallback.
                if (storedFile != null && storedFile.exists() && storedFile.length() > 0L)
                {
                    lastModified = storedFile.lastModified();
                }
                else
                {
                    lastModified = 0L;
                }
                // If meta.json is also missing or empty, the time stays 0 and the board sorts
                // after every board that has a time.
                if (lastModified == 0)
                {
                    /* Fall back to the board's meta file. */
                    File metaFile = new File(boardsRepository.boardDir(boardName), "meta.json");
                    if (metaFile.exists() && metaFile.length() > 0L)
                    {
                        lastModified = metaFile.lastModified();
                    }
                }
                ModifiedFile modifiedFile = new ModifiedFile(boardFile, lastModified);
                relatedObjectsSorted[i] = modifiedFile;
            }
            /* Sort by last modified. */
            Arrays.sort(relatedObjectsSorted);
            /* Copy files. */
            for (int i = 0; i < files.length; i++)
            {
                files[i] = relatedObjectsSorted[i].file;
            }
        }
        else
        {
            BoardIndex boardIndex = repository.boardIndex;
            synchronized (boardIndex.boardIds)
            {
                // The comparator is built from the index, and the sort runs while holding the same
                // lock on boardIds that the other branch uses.
                IndexComparator indexComparator = new IndexComparator(boardIndex);
                Arrays.sort(files, indexComparator);
            }
        }
        String lastBoardId = null;
        boolean found = false;
        loop:
        for (File file : files)
        {
            String boardId = file.getName();
            // found never goes back to false, so every file after the requested one is processed.
            if (this.boardId != null && boardId.equals(this.boardId))
            {
                found = true;
            }
            /* Skip boards until the requested one is reached. */
            if (this.boardId != null && !found)
            {
                continue;
            }
            // Once the page is full, later files are read only to find the next board that passes
            // matchesFilters, and its id becomes lastBoardId. For example, with limit 2 and
            // matching boards A to E, A and B are collected and lastBoardId is C; if nothing
            // matches, it stays null.
            if (boards.size() >= limit)
            {
                try
                {
                    Board board = repository.loadBoardMeta(file);
                    if (matchesFilters(board))
                    {
                        lastBoardId = boardId;
                        break loop;
                    }
                }
                catch (Exception e)
                {
                    // A load failure after the page is full is only tracked, and the search for
                    // the next id continues.
                    Crashes.trackError(e);
                }
                continue;
            }
            try
            {
                Board board = repository.loadBoardMeta(file);
                if (matchesFilters(board))
                {
                    boards.add(board);
                }
            }
            catch (Exception e)
            {
                Crashes.trackError(e);
                // With filters, a board whose metadata cannot be read is logged and skipped.
                // Without filters, the error goes to the callback and the scan stops.
                if (filters != null)
                {
                    Logger.INSTANCE.error("Error loading meta! Board id: %s", boardId);
                }
                else
                {
                    callback.onResult(e, null);
                    break loop;
                }
            }
        }
        callback.onResult(null, new BoardRepository(boards, lastBoardId));
        return null;
    }

    /**
     * With no filters, a board passes unless it has SHARED_CONTENT, SIMILAR or IMAGE_EDITOR. With
     * COLORED, it passes if it has at least one colored non-zero pixel or has SHARED_CONTENT,
     * IMAGE_EDITOR or ANDROID_IMPORTED. With a filter list lacking COLORED, nothing passes. For
     * example, an IMAGE_EDITOR board is hidden in the default list but shown under COLORED.
     */
    public final boolean matchesFilters(Board board)
    {
        if (board == null)
        {
            return false;
        }
        boolean noFilters = filters == null
                && !board.hasProperty(Property.SHARED_CONTENT)
                && !board.hasProperty(Property.SIMILAR)
                && !board.hasProperty(Property.IMAGE_EDITOR);

        if (noFilters)
        {
            return true;
        }
        return filters != null
                && filters.contains(BoardFilter.COLORED)
                && (board.getStat().getNonZeroPixelsColored() >= 1
                    || board.hasProperty(Property.SHARED_CONTENT)
                    || board.hasProperty(Property.IMAGE_EDITOR)
                    || board.hasProperty(Property.ANDROID_IMPORTED)
        );
    }

    /**
     * Pairs a board directory with the time used to order the COLORED listing. The time is 0 when
     * neither the record file nor meta.json supplied one.
     */
    public final class ModifiedFile implements Comparable
    {
        public File file;
        public long lastModified;

        public ModifiedFile(File file, long lastModified)
        {
            this.file = file;
            this.lastModified = lastModified;
        }

        /** Reverse order. */
        @Override
        public final int compareTo(Object o)
        {
            // Returns 1 when this entry is older, so an entry at time 100 compared with one at 300
            // gives 1 and sorts after it.
            long fileLastModified = ((ModifiedFile) o).lastModified;
            return lastModified < fileLastModified ? 1
                                                   : (lastModified == fileLastModified ? 0 : -1);
        }
    }
}
