/*
 * Declares the board, channel and source lookups and the insert for rows of the user_event_content
 * table.
 */
package app.event;

import g8.ContentList;

import te.ContentEntity;

public interface ContentDao {

    ContentList findByBoardAndChannel(final int channel, final String boardId);

    void insert(final ContentEntity entity);

    ContentEntity findBySource(final String boardId, final int channel, final long sourceId);
}
