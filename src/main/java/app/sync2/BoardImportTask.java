/*
 * Runs one board import: it unzips the source into the target directory, parses board.json, and
 * builds a Board with a usable ID, its content, properties and palettes. The board then passes
 * through the shared strategy: preview generation, the import hook, recording the
 * exported-to-final ID mapping, and frame import, in that order. Because the strategy's idMapping
 * is a ConcurrentHashMap, several tasks can share one strategy.
 */
package app.sync2;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.Callable;

import app.ui.FileUtils2;
import app.util.MiscUtils;
import compat.ColorUtils;
import app.util.CoroutineUtils;

import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Unpacks one exported board zip into the target directory, builds a Board from its
 * board.json and returns the board together with the parsed model.
 */
public final class BoardImportTask implements Callable<Pair<Board, BoardExchangeModel>> {
  /**
   * Zip archive that is unpacked into targetDir.
   */
  public final File sourceDir;
  public final File targetDir;
  /**
   * Chooses the "4aa" or "ieb" prefix for generated IDs and whether PERSONAL_CONTENT is added.
   */
  public final boolean personal;

  public final BoardSyncStrategy strategy;

  public BoardImportTask(
      BoardSyncStrategy strategy,
      File sourceDir,
      File targetDir,
      boolean personal) {
    this.strategy = strategy;
    this.sourceDir = sourceDir;
    this.targetDir = targetDir;
    this.personal = personal;
  }

  @Override
  public Pair<Board, BoardExchangeModel> call()
      throws IOException, BoardsRepositoryException {
    // Unpack the board's zip into the target directory.
    ColorUtils.unzip(sourceDir, targetDir);

    // Read JSON.
    final File jsonFile = new File(targetDir, "board.json");
    BoardExchangeModel boardExchangeModel;
    // Gson yields null for empty input, so a missing file and an empty file both end at the
    // IOException below.
    if (jsonFile.exists()) {
      try (FileInputStream stream = new FileInputStream(jsonFile)) {
        boardExchangeModel = strategy.exchangeHelper.gson.fromJson(FileUtils2.readText(stream), BoardExchangeModel.class);
        // Bare six-digit hex colours in both palettes get a leading '#'.
        ExchangeJsonHelper.fixPaletteColors(boardExchangeModel.palette);
        ExchangeJsonHelper.fixPaletteColors(boardExchangeModel.customPalette);
      }
    } else {
      boardExchangeModel = null;
    }
    if (boardExchangeModel == null) {
      throw new IOException("board.json is missing or empty in " + targetDir);
    }

    final Board board = new Board();
    if (!MiscUtils.isValidId(boardExchangeModel.id)) {
      // IDs that are not in the board ID format are replaced with a generated one.
      final String id = boardExchangeModel.id;
      // An ID that fails the validity check is still kept if it is 24 characters and starts with
      // "4aa" or "ieb".
      final boolean boardFormatId = !TextUtils.isEmpty(id) && id.length() == 24
          && (id.substring(0, 3).equals("4aa") || id.substring(0, 3).equals("ieb"));
      if (!boardFormatId) {
        final String prefix = personal ? "4aa" : "ieb";
        long timestamp = System.currentTimeMillis();
        final BoardExchangeModel.FileDate fileDate = boardExchangeModel.fileDate;
        if (fileDate != null && fileDate.dateUpdate != null) {
          try {
            timestamp = strategy.exchangeHelper.dateFormat.parse(fileDate.dateUpdate).getTime();
          } catch (ParseException ignored) {
            // Keep the current time.
          }
        }
        // Built from prefix, timestamp and a hash, then cut to 24 characters; "4aa" plus a
        // 13-digit millisecond time is 16 characters, leaving 8 from the hash.
        final String generatedId = prefix + timestamp + CoroutineUtils.hash(String.valueOf(System.nanoTime()));
        board.setId(generatedId.substring(0, Math.min(generatedId.length(), 24)));
      } else {
        board.setId(boardExchangeModel.id);
      }
    } else {
      board.setId(boardExchangeModel.id);
    }
    board.setContent(Board.BoardContent.fromFlattened(boardExchangeModel.content));
    board.setProperties(boardExchangeModel.properties);
    if (boardExchangeModel.isSharedBoard) {
      board.addProperty(Board.Property.SHARED_CONTENT);
    }
    board.addProperty(Board.Property.ANDROID_IMPORTED);
    if (personal) {
      board.addProperty(Board.Property.PERSONAL_CONTENT);
    }
    board.setAnimationUrl(boardExchangeModel.animationUrl);
    // With a custom palette the board draws with it and keeps the exported palette as its
    // original; otherwise the exported palette is used directly.
    if (boardExchangeModel.customPalette != null) {
      board.setPalette(boardExchangeModel.customPalette);
      board.setOriginalPalette(boardExchangeModel.palette);
    } else {
      board.setPalette(boardExchangeModel.palette);
    }

    // Generate preview.
    strategy.generatePreview(board);
    strategy.onBoardImported(board);

    // Map board ID; a kept ID maps to itself, so the collections' import keeps the board.
    if (boardExchangeModel.id != null) {
      // Boards whose export has no ID are left out of the mapping.
      strategy.idMapping.put(boardExchangeModel.id, board.getId());
    }
    strategy.importAnimationFrames(board, boardExchangeModel);

    return new Pair<>(board, boardExchangeModel);
  }
}
