/*
 * Turns a BoardModel received from the API into a Board entity on a background thread, adds it to
 * the repository, starts an asynchronous save, and passes the board to the callback without
 * waiting for that save. The conversion copies the id and URLs and parses the flattened content
 * string. It keeps only property names that match a Property constant and builds the palette from
 * string maps. Entries it cannot parse are logged and skipped.
 */
package app.board.tasks;

import android.os.AsyncTask;

import app.boards.ResultCallback;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import sandbox.art.sandbox.api.models.BoardModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Board.BoardContent;
import sandbox.art.sandbox.repositories.entities.Board.PaletteColor;
import sandbox.art.sandbox.repositories.entities.Board.Property;

public final class ConvertBoardModelTask extends AsyncTask<Object, Object, Object>
{
    public static final int DEFAULT_FLAGS = 0;
    public BoardsRepository  repository;
    public BoardModel        boardModel;
    public ResultCallback<Board> callback;

    public ConvertBoardModelTask(BoardsRepository repository, BoardModel boardModel,
                                 ResultCallback<Board> callback)
    {
        this.repository = repository;
        this.boardModel = boardModel;
        this.callback = callback;
    }

    /**
     * The callback is called on the worker thread, and its error argument is always null here. An
     * exception thrown during conversion or by addBoard leaves doInBackground before the callback
     * is reached.
     */
    @Override
    public final Object doInBackground(Object... voids)
    {
        Board board = asBoard(boardModel);
        repository.addBoard(board);
        // The save callback ignores both the error and the saved board, so a failed save never
        // reaches the caller's callback.
        repository.saveBoardAsync(board, (error, savedBoard) -> {});
        callback.onResult(null, board);
        return null;
    }

    private Board asBoard(BoardModel boardModel)
    {
        final Board result = new Board();
        result.setId(boardModel.getId());
        result.setContent(asBoardContent(boardModel.getContent()));
        result.setAnimationUrl(boardModel.getAnimationUrl());
        ArrayList<Property> properties = new ArrayList<>();
        // Names without a matching Property constant are logged and dropped rather than failing
        // the whole conversion. For example, a list holding only one unknown name gives an empty
        // property list.
        for (String property : boardModel.getProperties())
        {
            try
            {
                properties.add(Property.valueOf(property));
            }
            catch (IllegalArgumentException e)
            {
                Logger.INSTANCE.error(String.format("Unknown property = %s", property));
            }
        }
        result.setProperties(properties);
        result.setPreviewGrayUrl(boardModel.getPreviewGrayScaleUrl());
        result.setPreviewColorUrl(boardModel.getPreviewColorUrl());
        result.setPreviewGrayScaleTransparentUrl(boardModel.getPreviewGrayScaleTransparentUrl());
        ArrayList<PaletteColor> palette = new ArrayList<>();
        for (HashMap<String, String> colorMap : boardModel.getPalette())
        {
            // An entry whose "index" is missing or is not a decimal integer is skipped, because
            // Integer.parseInt throws NumberFormatException for null as well. The "color" value is
            // copied as is and may be null.
            int index;
            try
            {
                index = Integer.parseInt(colorMap.get("index"));
            }
            catch (NumberFormatException e)
            {
                Logger.INSTANCE.error("Can't parse color.index", e);
                continue;
            }
            String color = colorMap.get("color");
            palette.add(new PaletteColor(index, color));
        }
        result.setAnimationUrl(boardModel.getAnimationUrl());
        if (boardModel.getCopyright() != null)
        {
            result.setCopyright(
                    boardModel.getCopyright().getName(),
                    boardModel.getCopyright().getUrl());
        }
        result.setPalette(palette);
        return result;
    }

    private BoardContent asBoardContent(String content)
    {
        return BoardContent.fromFlattened(content);
    }
}
