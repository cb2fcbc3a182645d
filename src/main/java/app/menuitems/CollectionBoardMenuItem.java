/*
 * Menu action that removes this board's id from the collection's id list in memory, then saves the
 * whole collection through CollectionRepository.
 */
package app.menuitems;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.boards.CollectionRepository;
import app.menu.MenuAction;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * Takes the board out of the collection that the list shows and saves the collection.
 */
public final class CollectionBoardMenuItem implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardCollection collection;
    public final CollectionRepository repository;
    public final String name;

    public CollectionBoardMenuItem(Activity activity, Board board, BoardCollection collection, CollectionRepository repository) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.collection = collection;
        this.repository = repository;
        this.name = activity.getString(R.string.board_menu_remove_from_collection);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute() {
        // The collection object is changed in place, so anything else holding it sees the removal
        // regardless of how the save ends. An id that is not in the list leaves it unchanged and
        // still triggers a save.
        collection.getBoardIds().remove(board.getId());
        repository.updateCollection(collection).subscribe();
    }
}
