/*
 * Extends BoardStorage over the app-private "drawings" directory with listing, loading and saving
 * of whole boards. Listing keeps board directories that have a non-empty meta.json and that either
 * content store of the shared BoardStore accepts through k1_2.b. loadBoard reads meta.json, then
 * the content through the serializer and the mask bitmap, all under the board directory's read
 * lock. saveBoard ensures an id, creates the directory and writes content, mask and meta under its
 * write lock. Checked exceptions from readBoard and insertBoard reach callers unchecked through
 * sneakyThrow.
 */
package app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.widget.k1_2;

import app.boards.DirectoryFileFilter;
import app.ui.FileUtils2;
import app.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Stores drawings, one directory per board.
 */
public final class DrawingStorage extends BoardStorage {

  public DrawingStorage(Context context) {
    super(context.getDir("drawings", Context.MODE_PRIVATE));
  }

  public final ArrayList<String> listDrawingIds() {
    lock.lockRead(dir.toString());
    ArrayList<String> entries = new ArrayList<>();
    try {
      for (File boardDir : new File(dir.toString()).listFiles(new DirectoryFileFilter(1))) {
        File dir = boardDir(boardDir.getName());
        lock.lockRead(dir.toString());
        try {
          File metaFile = new File(boardDir, "meta.json");
          if (metaFile.exists() && metaFile.length() > 0L) {
            // Keep the board if either content store accepts its directory.
            if (k1_2.b(serializer.primaryStore, boardDir) || k1_2.b(serializer.fallbackStore, boardDir)) {
              entries.add(boardDir.getName());
            }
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

  public final Board loadBoard(String boardId) throws BoardsRepositoryException {
    File boardDir = boardDir(boardId);
    lock.lockRead(boardDir.toString());
    Board board;
    try {
      board = readBoard(boardDir);
      if (board == null) {
        throw new BoardsRepositoryException(
            String.format("Can't read meta for boardDir = %s", boardDir.getAbsolutePath()));
      }
      Board.BoardContent content = serializer.load(boardDir);
      board.setContent(content);
      File previewMaskFile = new File(boardDir, "mask.png");
      // File.length is 0 for a missing file as well, so a missing or empty mask.png leaves the
      // preview mask unset.
      if (previewMaskFile.length() > 0L) {
        Bitmap previewUserMask = BitmapFactory.decodeFile(previewMaskFile.getPath());
        board.setPreviewUserMask(previewUserMask);
      }
    } finally {
      lock.unlockRead(boardDir.toString());
    }
    return board;
  }

  public final Board readBoard(File boardDir) {
    try {
      File metaFile = new File(boardDir, "meta.json");
      Board meta = null;
      if (metaFile.exists()) {
        try (FileInputStream fis = new FileInputStream(metaFile)) {
          String json = FileUtils2.readText(fis);
          meta = gson.fromJson(json, Board.class);
        }
      }
      if (meta != null) {
        // The mask path is set from the board id even when no mask.png exists yet.
        updateMaskPath(meta);
      }
      return meta;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public final void saveBoard(Board board) throws IOException, BoardsRepositoryException {
    // The id must exist before boardDir is built, since a null id would format into a directory
    // named "null".
    ensureBoardId(board);
    File boardDir = boardDir(board.getId());
    lock.lockWrite(boardDir.toString());
    try {
      File boardDirFile = boardDir(board.getId());
      if (!boardDirFile.exists()) {
        boolean created = boardDirFile.mkdir();
        if (!created) {
          throw new BoardsRepositoryException(
              String.format("Can't create boardDir = %s", boardDirFile.getAbsolutePath()));
        }
      }
      // A board without content only gets its directory. saveMask runs before saveMeta, so the
      // mask path it sets is already on the board when meta is serialized. If saveContent throws,
      // mask and meta are not written.
      if (board.getContent() != null) {
        saveContent(board);
        saveMask(board);
        saveMeta(board);
      }
    } finally {
      lock.unlockWrite(boardDir.toString());
    }
  }

  /** Saves a new board; a failure reaches the caller unchecked. */
  public final void insertBoard(Board board) {
    try {
      saveBoard(board);
    } catch (IOException | BoardsRepositoryException e) {
      throw sneakyThrow(e);
    }
  }

  public final void ensureBoardId(Board board) {
    if (board.getId() != null) {
      return;
    }

    try {
      lock.lockWrite(dir.toString());

      String boardIdUnique;
      do {
        // Ids are regenerated until none matches an existing board directory, with the root write
        // lock held during the check.
        boardIdUnique = MiscUtils.generateObjectId("4aa");
      } while (boardDir(boardIdUnique).exists());

      board.setId(boardIdUnique);
    } finally {
      lock.unlockWrite(dir.toString());
    }
  }

  /**
   * Rethrows the given throwable unchanged, even if it is a checked exception.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call sites T is inferred as an unchecked type, so no throws clause is needed; the
    // cast is erased and the original object is thrown. The RuntimeException return type lets
    // callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
