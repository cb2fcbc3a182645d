package app.items;

import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A board card. trackingInfo is the feed or search source the board came from, or null.
 */
public class BoardItem extends ListItem {
    public final Board board;
    public final SourceModel trackingInfo;

    public BoardItem(Board board, SourceModel trackingInfo) {
        this.board = board;
        this.trackingInfo = trackingInfo;
    }

    public BoardItem(Board board) {
        this(board, null);
    }

    @Override
    public String getId() {
        return board.getId();
    }

    @Override
    public int getType() {
        return 0;
    }
}
