/*
 * Declares the status and board-type lookups, plus insert and update, for rows of the
 * user_event_message table.
 */
package app.event;

import java.util.ArrayList;

import te.MessageEntity;

public interface MessageDao {

    ArrayList<MessageEntity> findAllByStatus(final int status);

    MessageEntity findByBoardAndType(final String boardId, final String type);

    void insert(final MessageEntity entity);

    void update(final MessageEntity entity);
}
