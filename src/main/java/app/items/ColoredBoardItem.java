package app.items;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A board card in the list of boards the user has coloured.
 */
public class ColoredBoardItem extends BoardItem {

    public ColoredBoardItem(Board board) {
        super(board);
    }
}
