/*
 * Carries the id of a collection, the collection when the poster has one, and which of three
 * actions happened to it, for listeners to act on.
 */
package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * A collection was changed or removed.
 */
public class BoardCollectionEvent {
    public enum Action {
        UPDATE,
        UPDATE_AFTER_REMOVE_BOARD,
        REMOVE
    }

    public final String collectionId;
    public final BoardCollection collection;
    public final Action action;

    public BoardCollectionEvent(String collectionId, BoardCollection collection, Action action) {
        this.collectionId = collectionId;
        this.collection = collection;
        this.action = action;
    }

    /**
     * For events that name only the id, collection stays null, so readers must check it first.
     */
    public BoardCollectionEvent(String collectionId, Action action) {
        this(collectionId, null, action);
    }
}
