/*
 * Holds what collection import needs: the col.json file inside the given directory, Gson, the date
 * format, collection and board storage, and the board sync strategy. The constructor only accepts
 * LocalBoardSyncStrategy but stores it under its base type. CollectionSyncCallback reads
 * dateFormat and storage from it.
 */
package app.sync2;

import app.boards.CollectionRepository;

import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.repositories.BoardsRepository;

public final class CollectionStore {
  public final File collectionFile;
  public final Gson gson;
  public final CollectionRepository storage;
  public final BoardSyncStrategy syncStrategy;
  public final BoardsRepository boardsRepository;
  public final FastDateFormat dateFormat;

  public CollectionStore(
      File directory,
      Gson gson,
      CollectionRepository storage,
      LocalBoardSyncStrategy syncStrategy,
      BoardsRepository boardsRepository,
      FastDateFormat dateFormat) {
    this.gson = gson;
    this.boardsRepository = boardsRepository;
    this.dateFormat = dateFormat;
    this.storage = storage;
    this.syncStrategy = syncStrategy;
    this.collectionFile = new File(directory, "col.json");
  }
}
