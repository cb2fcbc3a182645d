/*
 * At construction, resolves the board's directory and its board.json and record.txt paths under
 * rootDir. It then fills a board exchange model from the board's fields, formatting the two dates
 * that the subclass supplies.
 */
package pelnelio;

import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

/**
 * Builds the exchange model of a board for export; subclasses supply
 * the file dates and the record.
 */
public abstract class PelneLioSource {
    public final Gson gson;
    public final File rootDir;
    public final File boardDir;
    public final File boardJsonFile;
    public final File recordFile;
    public final Board board;
    public final FastDateFormat dateFormat;

    public PelneLioSource(Board board, File rootDir, Gson gson, FastDateFormat dateFormat) {
        this.gson = gson;
        this.rootDir = rootDir;
        this.dateFormat = dateFormat;
        this.board = board;
        // These paths are fixed at construction as rootDir/<board id>/board.json and
        // rootDir/<board id>/record.txt.
        boardDir = new File(rootDir, board.getId());
        boardJsonFile = new File(boardDir, "board.json");
        recordFile = new File(boardDir, "record.txt");
    }

    public BoardExchangeModel toExchangeModel() {
        // A board without content has nothing to export, which is signalled by null; subclasses
        // pass that null through.
        if (board == null || board.getContent() == null) {
            return null;
        }
        BoardExchangeModel exportBoard = new BoardExchangeModel();
        exportBoard.id = board.getId();
        exportBoard.content = board.getContent().toFlattened();

        // The publish date is always exported as an empty string.
        exportBoard.datePublish = "";
        exportBoard.properties = board.getProperties();
        exportBoard.animationUrl = board.getAnimationUrl();
        exportBoard.fileDate = new BoardExchangeModel.FileDate(
                dateFormat.format(boardLastModified()),
                dateFormat.format(metaLastModified())
        );

        // With a custom palette, palette holds the original and customPalette the current one;
        // otherwise customPalette stays unset and palette holds the current one.
        if (board.isCustomPaletteUsed()) {
            exportBoard.customPalette = board.getPalette();
            exportBoard.palette = board.getOriginalPalette();
        } else {
            exportBoard.palette = board.getPalette();
        }
        return exportBoard;
    }

    public abstract long boardLastModified();

    public abstract long metaLastModified();

    public abstract Record loadRecord();
}
