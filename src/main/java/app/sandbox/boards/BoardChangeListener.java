/*
 * Callback that editors notify with the board after each painted pixel.
 */
package app.sandbox.boards;

import sandbox.art.sandbox.repositories.entities.Board;

public interface BoardChangeListener
{
    void onBoardChanged(final Board p0);
}
