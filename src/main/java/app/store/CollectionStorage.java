/*
 * Stores board collections in the app-private "collections" directory, one subdirectory per
 * collection id holding a Gson meta.json limited to @Expose fields. Only directories with a
 * non-empty meta.json count as collections. loadCollections sorts them newest meta.json first and
 * returns one page plus the id where the next page starts. saveCollection assigns a fresh id when
 * none is set, creates the directory and rewrites meta.json; it can restore the old modification
 * time so the save does not move the collection up the order. Locks are keyed by path strings: the
 * root for listing and id generation, the collection directory for reads and writes.
 */
package app.store;

import android.content.Context;

import app.boards.KeyedLockManager;
import app.boards.PagedResult;
import app.logging.Logger2;
import app.sync.FileTypeFilter;
import app.ui.FileUtils2;
import app.util.MiscUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * Local board collection store implementation.
 */
public final class CollectionStorage {

  public final File dir;
  public final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
  public final KeyedLockManager lock = new KeyedLockManager();

  public CollectionStorage(Context context) {
    dir = context.getDir("collections", Context.MODE_PRIVATE);
  }

  public final File collectionDir(String collectionId) {
    return new File(dir, String.format("/%s", collectionId));
  }

  public final ArrayList<String> listCollectionIds() {
    lock.lockRead(dir.toString());
    ArrayList<String> entries = new ArrayList<>();
    try {
      // FileTypeFilter(2) falls to its default branch, so only directories are listed.
      for (File collectionDir : new File(dir.toString()).listFiles(new FileTypeFilter(2))) {
        File dir = collectionDir(collectionDir.getName());
        lock.lockRead(dir.toString());
        try {
          File metaFile = new File(collectionDir, "meta.json");
          // Directories whose meta.json is missing or zero-length are left out.
          if (metaFile.exists() && metaFile.length() > 0L) {
            entries.add(collectionDir.getName());
          }
        } finally {
          lock.unlockRead(dir.toString());
        }
      }
    } finally {
      lock.unlockRead(dir.toString());
    }
    return entries;
  }

  /**
   * Example with ids sorted [c, b, a] and count 2: a call with a null start loads c and b, then
   * meets a with the page full and returns a as the next id. A call starting at a loads a and
   * returns null. A start id not in the list yields an empty page and null.
   */
  public final PagedResult<BoardCollection> loadCollections(int count, String startCollectionId) {
    ArrayList<BoardCollection> collections = new ArrayList<>();
    // Id to continue from on the next page, null when all entries were visited.
    String nextCollectionId = null;
    lock.lockRead(dir.toString());
    try {
      ArrayList<String> entries = listCollectionIds();
      entries = sortIdsByModified(entries);
      boolean emitElements = false;
      for (String collectionId : entries) {
        if (startCollectionId != null && collectionId.equals(startCollectionId)) {
          emitElements = true;
        }

        if (startCollectionId != null && !emitElements) {
          continue;
        }

        // The check runs before loading, so the next id is the first one not loaded; collections
        // that fail to load are skipped and do not use up page slots.
        if (collections.size() >= count) {
          nextCollectionId = collectionId;
          break;
        }

        BoardCollection collection = null;
        try {
          collection = loadCollection(collectionId);
        } catch (Exception e) {
          Logger2.INSTANCE.error("Error load collection: " + e, new Object[0]);
        }

        if (collection != null) {
          collections.add(collection);
        }
      }
    } finally {
      lock.unlockRead(dir.toString());
    }

    return new PagedResult<>(collections, nextCollectionId);
  }

  public final ArrayList<String> sortIdsByModified(ArrayList<String> ids) {
    ArrayList<CollectionEntry> sorted = new ArrayList<>();
    for (String id : ids) {
      File metaFile = new File(collectionDir(id), "meta.json");
      if (metaFile.exists() && metaFile.length() > 0L) {
        sorted.add(new CollectionEntry(id, metaFile));
      }
    }
    // Collections.sort is stable, so ids with equal modification times keep their listing order.
    Collections.sort(sorted);
    ArrayList<String> dirs = new ArrayList<>();
    for (CollectionEntry entry : sorted) {
      dirs.add(entry.dirName);
    }
    return dirs;
  }

  /**
   * Orders entries from the most recently modified to the oldest.
   */
  public final class CollectionEntry implements Comparable {

    public String dirName;
    public long lastModified;

    public CollectionEntry(String dirName, File metaFile) {
      this.dirName = dirName;
      this.lastModified = metaFile.lastModified();
    }

    @Override public final int compareTo(Object o) {
      CollectionEntry that = (CollectionEntry) o;
      // Returns 1 when this entry is older, which places it later: times 100 and 200 sort as 200,
      // 100.
      return lastModified < that.lastModified ? 1 : (lastModified == that.lastModified ? 0 : -1);
    }
  }

  public final BoardCollection loadCollection(String collectionId) throws IOException {
    File dir = collectionDir(collectionId);
    lock.lockRead(dir.toString());
    try {
      File metaFile = new File(dir, "meta.json");
      BoardCollection meta = null;
      if (metaFile.exists()) {
        try (FileInputStream fis = new FileInputStream(metaFile)) {
          String json = FileUtils2.readText(fis);
          meta = gson.fromJson(json, BoardCollection.class);
        }
      }
      return meta;
    } finally {
      lock.unlockRead(dir.toString());
    }
  }

  public final void saveCollection(BoardCollection collection, boolean saveModifiedTime) throws IOException, BoardsRepositoryException {
    if (collection.getId() == null) {
      try {
        lock.lockWrite(dir.toString());
        String collectionIdUnique;
        while (true) {
          collectionIdUnique = MiscUtils.generateObjectId("3zz");
          if (!collectionDir(collectionIdUnique).exists()) {
            break;
          }
        }
        collection.setId(collectionIdUnique);
      } finally {
        lock.unlockWrite(dir.toString());
      }
    }

    File dir = collectionDir(collection.getId());
    lock.lockWrite(dir.toString());
    try {
      long lastModifiedTime = 0L;
      // The previous time is read before writeMeta, because rewriting the file sets its
      // modification time to now.
      File metaFile = new File(collectionDir(collection.getId()), "meta.json");
      if (metaFile.exists()) {
        lastModifiedTime = metaFile.lastModified();
      }

      File collectionDir = collectionDir(collection.getId());
      if (!collectionDir.exists()) {
        boolean created = collectionDir.mkdir();
        if (!created) {
          throw new BoardsRepositoryException(String.format("Can't create boardDir = %s", collectionDir.getAbsolutePath()));
        }
      }
      this.writeMeta(collection);
      // A new collection has no earlier time, so its meta.json keeps the time of this write.
      if (saveModifiedTime && lastModifiedTime > 0L) {
        File collectionFile = new File(collectionDir(collection.getId()), "meta.json");
        if (collectionFile.exists()) {
          collectionFile.setLastModified(lastModifiedTime);
        }
      }

    } finally {
      lock.unlockWrite(dir.toString());
    }
  }

  /**
   * No lock is taken here; saveCollection calls it under the collection's write lock after making
   * sure the directory exists, which FileOutputStream needs.
   */
  public final void writeMeta(BoardCollection collection) throws IOException {
    File file = new File(collectionDir(collection.getId()), "meta.json");
    try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      byte[] json = gson.toJson(collection).getBytes("UTF8");
      out.write(json);
      out.flush();
    }
  }
}
