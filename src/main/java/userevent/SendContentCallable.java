/*
 * Stores one user event for a board. With a channel, it looks up the board's content by channel
 * value; if nothing is found, or the channel is null, it only logs an error. Otherwise it writes
 * the first item's source as JSON into model.src, serializes the whole model, and inserts a
 * MessageEntity with the board id, type name, that JSON and the ADDED status into
 * repository.contentDao. It always returns null.
 */
package userevent;

import java.util.concurrent.Callable;

import g8.ContentList;

import te.MessageEntity;
import te.SourceModelConverter;

import timber.log.Timber;

import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.user_events.entety.MessageStatus;

/**
 * Stores a user event message for a board together with its content source.
 */
public final class SendContentCallable implements Callable {

    public final SandboxRepository repository;
    public final ChannelType channel;
    public final String boardId;
    public final UserEventType type;
    public final UserEventModel model;

    public SendContentCallable(String boardId, UserEventModel model, SandboxRepository repository, UserEventType type, ChannelType channel) {
        this.repository = repository;
        this.channel = channel;
        this.boardId = boardId;
        this.type = type;
        this.model = model;
    }

    public Object call() {
        ContentList events;
        if (this.channel != null) {
            int channelName = this.channel.getVal();
            String boardId = this.boardId;
            events = repository.eventDao.findByBoardAndChannel(channelName, boardId);
        } else {
            // A null channel skips the lookup and falls through to the error log below.
            events = null;
        }

        if (events == null) {
            StringBuilder builder = new StringBuilder();
            String message = builder.append("Not found content! Board Id: ").append(this.boardId).append(", type: ").append(this.type).toString();
            Object[] args = new Object[0];
            Timber.e(message, args);
        } else {
            // Assumes items is non-empty; an empty list throws IndexOutOfBoundsException here.
            String source = SourceModelConverter.gson.toJson(events.items.get(0).src);
            // src must be set before the model is serialized on the next lines, so the stored
            // parameters include it.
            this.model.src = source;
            String messageName = this.type.name();
            String parameters = this.repository.gson.toJson(this.model);
            MessageEntity messageEntity = new MessageEntity(this.boardId, messageName, parameters, MessageStatus.ADDED.getVal());
            this.repository.contentDao.insert(messageEntity);
        }

        return null;
    }
}
