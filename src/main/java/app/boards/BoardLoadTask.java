/*
 * Background Callable that loads by id from a source picked by mode. Mode 0 reads an index from an
 * AnimatedFrameStore's file store. Any other mode loads a Board from BoardsManager's cache and
 * attaches the bytes of its anim.webp file.
 */
package app.boards;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import app.ui.FileUtils2;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;

public final class BoardLoadTask implements Callable {

  public final int mode;
  public final Object source;
  public final String id;

  public BoardLoadTask(String id, int mode, Object source) {
    this.mode = mode;
    this.source = source;
    this.id = id;
  }

  @Override
  public final Object call() throws IOException, ClassNotFoundException, BoardsRepositoryException {
    switch (mode) {
    case 0:
      AnimatedFrameStore store = (AnimatedFrameStore) source;
      String animId = id;

      return store.fileStore.loadIndex(animId);
    default:
      BoardsManager boardsManager = (BoardsManager) source;
      String boardId = id;
      Board board = boardsManager.cache.loadBoard(boardId);

      // The data stays null when the board has no anim.webp or the reader returns null, and
      // setAnimationData then gets null.
      byte[] animationData = null;
      File animationFile = new File(boardsManager.cache.boardDir(boardId), "anim.webp");
      if (animationFile.exists()) {
          // try-with-resources closes the stream even when reading throws; an IOException
          // propagates out of call().
          try (InputStream fis = new FileInputStream(animationFile)) {
            animationData = FileUtils2.readStreamOrNull(fis);
          }
      }
      board.setAnimationData(animationData);
      return board;
    }
  }
}
