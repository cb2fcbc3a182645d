/*
 * Wraps a collection as a board-list row that takes the collection's id and reports view type 3.
 */
package app.items;

import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * A collection card.
 */
public class CollectionItem extends ListItem {
    public final BoardCollection collection;

    public CollectionItem(BoardCollection collection) {
        this.collection = collection;
    }

    @Override
    public String getId() {
        return collection.getId();
    }

    @Override
    public int getType() {
        // Differs from BoardItem's 0, so the adapter can tell the two kinds of card apart.
        return 3;
    }
}
