package app.mappers;

import java.util.ArrayList;

import logging.Logger;

import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Builds a board from the short form the feed and hints carry: id, previews, animation,
 * properties and copyright; the content comes later with the full board.
 */
public final class BoardMapper {

    private BoardMapper() {
    }

    public static Board toBoard(BoardLiteModel model) {
        Board board = new Board();
        board.setId(model.getId());
        board.setPreviewGrayUrl(model.getPreviewGrayScaleUrl());
        board.setPreviewColorUrl(model.getPreviewColorUrl());
        board.setPreviewGrayScaleTransparentUrl(model.getPreviewGrayScaleTransparentUrl());
        board.setAnimationUrl(model.getAnimationUrl());
        ArrayList<Board.Property> properties = new ArrayList<>();
        // A null property list still leaves the board with an empty list, never null.
        if (model.getProperties() != null) {
            for (String property : model.getProperties()) {
                try {
                    properties.add(Board.Property.valueOf(property));
                } catch (IllegalArgumentException e) {
                    Logger.INSTANCE.error(String.format("Unknown property = %s", property));
                }
            }
        }
        board.setProperties(properties);
        if (model.getCopyright() != null) {
            board.setCopyright(model.getCopyright().getName(), model.getCopyright().getUrl());
        }
        return board;
    }

    public static Board map(BoardLiteModel model) {
        return toBoard(model);
    }
}
