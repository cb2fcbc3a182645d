package app.boards2;

import app.tasks.TaskCallback;

import com.google.gson.Gson;

import executors.AppExecutors;
import app.ui.FileUtils2;
import app.logging.Logger2;
import app.board.tasks.LoadBoardsIndexTask;
import app.board.tasks.SaveBoardsIndexTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;

/**
 * Maintains the index of board ids. Pending pages are merged into it and the
 * updated index is saved by a background task.
 */
public final class BoardIndex {
    /**
     * Ordered board ids, guarded by synchronizing on this list both when merging and when writing.
     */
    public final ArrayList boardIds = new ArrayList();
    public File indexFile;
    public Gson gson;
    /**
     * Pages waiting to be merged; applyPending drains it while holding the boardIds monitor.
     */
    public ArrayList pending = new ArrayList();
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public LoadBoardsIndexTask loadTask;

    public BoardIndex(File file, Gson instance) {
        this.indexFile = new File(file, "index.json");
        this.gson = instance;
        // Loading starts in the background from the constructor, so boardIds may still be empty
        // right after construction.
        loadTask = new LoadBoardsIndexTask(this, new TaskCallback(this, 15));
        loadTask.executeOnExecutor(AppExecutors.Background.Pool.executor);
    }

    /**
     * Returns null when the file is missing or holds JSON null; the read lock keeps this from
     * overlapping writeIndex.
     */
    public final List<String> readIndex() throws IOException {
        lock.readLock().lock();
        List<String> fromJson;
        try {
            if (indexFile.exists()) {
                try (FileInputStream open = new FileInputStream(indexFile)) {
                    fromJson = gson.fromJson(FileUtils2.readText(open), new StringListTypeToken().getType());
                }
                if (fromJson == null) {
                    Logger2.LogSink.error(String.format("Index is NULL in path = %s", indexFile.getPath()), new Object[0]);
                }
            } else {
                Logger2.LogSink.info(String.format("Index not found in path = %s", indexFile.getPath()), new Object[0]);
                fromJson = null;
            }
            return fromJson;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static final class BoardIndexEntry {
        public BoardsLiteResponseModel response;
        public String afterId;
    }

    public final void applyPending() {
        // This contains the store contents
        ArrayList index = BoardIndex.this.boardIds;
        synchronized (index) {
            Iterator pendingIterator = BoardIndex.this.pending.iterator();
            while (pendingIterator.hasNext()) {
                BoardIndexEntry pageToAdd = (BoardIndexEntry) pendingIterator.next();
                ArrayList addIds = new ArrayList(); // to hold modelIds from the page
                for (BoardLiteModel model : pageToAdd.response.items) {
                    addIds.add(model.getId());
                }

                String afterId = pageToAdd.afterId;
                // A page without afterId goes to the front and its ids leave their old places,
                // e.g. [a,b,c] with page [c,d] becomes [c,d,a,b].
                if (afterId == null) {
                    // We add this page to front.
                    // We need to remove items of this page from anywhere else
                    BoardIndex.this.boardIds.removeAll(addIds);
                    BoardIndex.this.boardIds.addAll(0, addIds);
                } else {
                    int addPtr = BoardIndex.this.boardIds.indexOf(afterId);
                    if (addPtr != -1) {
                        // We have found a point to insert this page.
                        // We circulate the list to find further occurrence of our new page and
                        // remove them
                        BoardIndex.this.boardIds.addAll(addPtr, addIds);
                        int i = 0;
                        Iterator iterator = BoardIndex.this.boardIds.iterator();
                        while (iterator.hasNext()) {
                            String id = (String) iterator.next();
                            // Only copies after the new block are removed; copies of page ids
                            // before addPtr stay.
                            if (i >= (addPtr + addIds.size()) && addIds.contains(id)) {
                                iterator.remove();
                            }
                            i++;
                        }
                    } else {
                        // There has been a break in page set. The items of this page should just be
                        // appended and removed from further occurrences
                        BoardIndex.this.boardIds.removeAll(addIds);
                        BoardIndex.this.boardIds.addAll(addIds);
                    }
                }

                // remove pageToAdd from waiting list
                pendingIterator.remove();
            }
        }
        // A save is started on every call, even when nothing was pending.
        new SaveBoardsIndexTask(this).executeOnExecutor(AppExecutors.Background.Pool.executor);
    }

    /**
     * The write lock shuts out readIndex, and the boardIds monitor keeps applyPending from
     * changing the list while it is serialized; opening the stream truncates the file first.
     */
    public final void writeIndex() throws IOException {
        lock.writeLock().lock();
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(indexFile))) {
            synchronized (boardIds) {
                outputStream.write(gson.toJson(boardIds).getBytes("UTF8"));
                outputStream.flush();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
