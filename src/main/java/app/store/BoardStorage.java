/*
 * Base storage for boards kept under a root directory, with one subdirectory per board id. Each
 * holds the content written through BoardStore's primary store, a Gson meta.json and an optional
 * mask.png preview. The constructor creates the root directory, and locks from the shared
 * KeyedLockManager are keyed by path strings; deleteBoard uses the key from
 * CoroutineUtils.lockKey. saveContent skips writing when the CRC32 of the serialized content
 * equals the checksum recorded on the board at its last save.
 */
package app.store;

import android.graphics.Bitmap;

import app.boards.DirectoryFileFilter;
import app.boards.KeyedLockManager;
import app.util.CoroutineUtils;
import app.logging.Logger2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

import storage.BoardStore;

/**
 * Board storage implementation.
 */
public abstract class BoardStorage {

  public final File dir;
  public final KeyedLockManager lock = new KeyedLockManager();
  public final BoardStore serializer = new BoardStore();
  public Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

  public BoardStorage(final File dir) {
    this.dir = dir;
    lock.lockWrite(dir.toString());
    try {
      if (!dir.exists()) {
        boolean ok = dir.mkdirs();
        if (!ok) {
          // A failed mkdirs is only logged, so construction still succeeds without the directory.
          Logger2.INSTANCE.error(String.format("Can't create dir = %s", dir.getAbsolutePath()), new Object[0]);
        }
      }
    } finally {
      lock.unlockWrite(dir.toString());
    }
  }

  public final ArrayList<String> listIds() {
    lock.lockRead(dir.toString());
    ArrayList<String> entries = new ArrayList<>();
    try {
      for (File boardDir : new File(dir.toString()).listFiles(new DirectoryFileFilter(1))) {
        entries.add(boardDir.getName());
      }
    } finally {
      lock.unlockRead(dir.toString());
    }
    return entries;
  }

  public final File boardDir(String boardId) {
    // java.io.File treats a child with a leading slash as relative to the parent, so the result is
    // dir/boardId.
    return new File(dir, String.format("/%s", boardId));
  }

  public final void deleteBoard(String boardId) {
    File boardDir = new File(dir, String.format("/%s", boardId));
    lock.lockWrite(CoroutineUtils.lockKey(dir, boardId));
    try {
      // Files are removed first because File.delete removes a directory only once it is empty.
      File[] files = boardDir.listFiles();
      if (files != null) {
        for (File file : files) {
          //noinspection ResultOfMethodCallIgnored
          file.delete();
        }
      }
      if (boardDir.exists()) {
        //noinspection ResultOfMethodCallIgnored
        boardDir.delete();
      }
    } finally {
      lock.unlockWrite(CoroutineUtils.lockKey(dir, boardId));
    }
  }

  /** The same as deleteBoard. */
  public final void remove(String boardId) {
    deleteBoard(boardId);
  }

  public final void saveContent(Board board) throws BoardsRepositoryException {
    byte[] serialized = BoardStore.serialize(board.getContent());
    CRC32 crc32 = new CRC32();
    crc32.update(serialized, 0, serialized.length);
    long crc32Msg = crc32.getValue();

    // Content is only written when it changed since the last save.
    if (board.getLastContentChecksum() != crc32Msg) {
      File boardDirectory = boardDir(board.getId());
      long now = System.currentTimeMillis();
      serializer.primaryStore.save(boardDirectory, serialized);
      Logger2.INSTANCE.debug("[Board] save: " + (System.currentTimeMillis() - now) + "  "
          + Thread.currentThread().getName(), new Object[0]);
      // The checksum is updated only after the store call returns, so a failed save keeps the old
      // value and the next call writes again.
      board.setLastContentChecksum(crc32Msg);
    }
  }

  public final void saveMeta(Board board) throws IOException {
    File file = new File(boardDir(board.getId()), "meta.json");
    try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
      byte[] json = gson.toJson(board).getBytes("UTF8");
      os.write(json);
      os.flush();
    }
  }

  public final void saveMask(Board board) throws IOException {
    File file = new File(boardDir(board.getId()), "mask.png");
    // Without a mask nothing is written, and a mask.png from an earlier save stays on disk.
    if (board.getPreviewUserMask() != null) {
      try (FileOutputStream out = new FileOutputStream(file)) {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        board.getPreviewUserMask().compress(Bitmap.CompressFormat.PNG, 100, out);
        updateMaskPath(board);
      }
    }
  }

  public final void updateMaskPath(Board board) {
    board.setPreviewUserMaskPath(new File(dir, String.format("%s/%s", board.getId(), "mask.png")).getAbsolutePath());
  }
}
