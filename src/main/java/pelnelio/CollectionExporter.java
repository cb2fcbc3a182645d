/*
 * Turns board collections into exchange models and writes them as JSON to col.json in the export
 * directory. Callers set collections, then call buildExchangeModels, then saveCollections; saving
 * before building writes nothing and returns false. During building, the id of every board that
 * loads successfully is appended to savedBoardIds, which is never cleared here.
 */
package pelnelio;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.api.models.BoardCopyrightInfoModel;
import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

import app.logging.Logger2;

public final class CollectionExporter {
    public final File collectionsFile;
    public final Gson gson;
    public final BoardsRepository boardsRepository;
    public final FastDateFormat dateFormat;
    /**
     * Grows with every build and is not reset, so a board in two collections is listed twice.
     */
    public ArrayList<String> savedBoardIds = new ArrayList<>();
    public ArrayList<CollectionExchangeModel> exchangeModels;
    /**
     * Must be set before buildExchangeModels, which iterates it without a null check.
     */
    public List<BoardCollection> collections;

    public CollectionExporter(File exportDir, Gson gson, BoardsRepository boardsRepository, FastDateFormat dateFormat) {
        this.gson = gson;
        this.boardsRepository = boardsRepository;
        this.dateFormat = dateFormat;
        collectionsFile = new File(exportDir, "col.json");
    }

    public final void buildExchangeModels() {
        exchangeModels = new ArrayList<>();

        // Each collection gets a date one second earlier than the one before, so the first
        // collection is newest: with three collections the dates are now minus 1, 2 and 3 seconds.
        long currentDate = System.currentTimeMillis();
        for (BoardCollection collection : collections) {
            CollectionExchangeModel exportCollection = new CollectionExchangeModel();
            // A collection without a server id is exported with an empty id rather than null.
            exportCollection.id = collection.getServerId() != null ? collection.getServerId() : "";
            exportCollection.name = collection.getName();
            currentDate -= 1000;
            exportCollection.updateDate = dateFormat.format(currentDate);
            exportCollection.boards = new ArrayList<>();
            for (String boardId : collection.getBoardIds()) {
                BoardLiteModel exportBoard = null;
                Board board;
                try {
                    // Any failure to load a board is logged, and that board is left out of the
                    // collection and of savedBoardIds.
                    board = boardsRepository.loadBoard(boardsRepository.getBoardDir(boardId));
                } catch (Exception e) {
                    Logger2.log.error("Error load board: " + e.getMessage(), new Object[0]);
                    board = null;
                }
                if (board != null) {
                    exportBoard = new BoardLiteModel();
                    exportBoard.setId(board.getId());
                    exportBoard.setPreviewGrayScaleUrl(board.getPreviewGrayUrl());
                    exportBoard.setPreviewColorUrl(board.getPreviewColorUrl());
                    exportBoard.setAnimationUrl(board.getAnimationUrl());
                    if (board.getCopyright() != null) {
                        BoardCopyrightInfoModel copyrightModel = new BoardCopyrightInfoModel();
                        copyrightModel.setName(board.getCopyright().getName());
                        copyrightModel.setUrl(board.getCopyright().getUrl());
                        exportBoard.setCopyright(copyrightModel);
                    }
                    ArrayList<String> properties = new ArrayList<>();
                    // Null properties give an empty list, and null entries inside the list are
                    // dropped.
                    if (board.getProperties() != null) {
                        for (Board.Property property : board.getProperties()) {
                            if (property != null) {
                                properties.add(property.toString());
                            }
                        }
                    }
                    exportBoard.setProperties(properties);
                }
                if (exportBoard != null) {
                    exportCollection.boards.add(exportBoard);
                    savedBoardIds.add(boardId);
                }
            }
            // Boards end up in reverse of the collection's id order, e.g. ids a, b, c are exported
            // as c, b, a.
            Collections.reverse(exportCollection.boards);
            exchangeModels.add(exportCollection);
        }
    }

    public final boolean saveCollections() {
        boolean saved = false;
        // Without a prior build the file is not opened or truncated.
        if (exchangeModels != null) {
            // FileOutputStream truncates an existing file, and try-with-resources closes the
            // stream even when writing fails.
            try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(collectionsFile))) {
                fos.write(gson.toJson(exchangeModels).getBytes("UTF8"));
                fos.flush();
                // Set only after the flush succeeds; any earlier error is logged and the method
                // returns false.
                saved = true;
            } catch (Exception e) {
                Logger2.log.error("Error save collection: " + e.getMessage(), new Object[0]);
            }
        }
        return saved;
    }
}
