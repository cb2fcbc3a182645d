/*
 * Shows the boards of one BoardCollection read from the fragment arguments, loading them
 * newest-first in pages from the repository and keeping the list in step with board and collection
 * events. onCreate registers with TrackerHolder and reads the collection, and onDestroy
 * unregisters. loadBoards sends one repository request for each id of the next page, and each
 * result goes to a MultiTaskAdapter. The two subscribed handlers run on the main thread: one
 * refreshes cached boards and the other removes items whose ids have left the collection.
 */
package app.boards3;

import android.os.Bundle;

import app.bootstrap.TrackerHolder;
import app.dialog.ItemMenu;
import app.events.MultiTaskAdapter;
import app.items.ListItem;
import app.menuitems.CollectionBoardMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.events.BoardEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

public class BoardListFragment extends BoardsListFragment {

  public BoardCollection collection;
  public final HashMap<String, Board> boardCache = new HashMap<>();
  public List<String> pendingIds = new ArrayList<>();
  public int pageIndex;

  @Override
  public final int getColumnCount() {
    // Returns the string resource id of the no-pictures collection caption, not a number.
    return R.string.collection_caption_no_pictures;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TrackerHolder.getInstance().register(this);
    // collection comes from the "COLLECTION" serializable argument and stays null when the
    // fragment has no arguments.
    if (getArguments() != null) {
      collection = (BoardCollection) getArguments().getSerializable(
          "COLLECTION");
    }
  }

  @Override
  public final void onDestroy() {
    TrackerHolder.getInstance().unregister(this);
    super.onDestroy();
  }

  @Override
  public final void addMenuItems(ItemMenu menu, Board board) {
    // For a board without IMAGE_EDITOR, the collection item is inserted just before the first item
    // titled with the invite_to_color string, and nothing is added if no item has that title. For
    // a board with IMAGE_EDITOR, the item is appended at the end.
    if (!board.hasProperty(Board.Property.IMAGE_EDITOR)) {
      String colorMenuTitle = getActivity().getString(R.string.invite_to_color);
      CollectionBoardMenuItem colorMenuItem = new CollectionBoardMenuItem(getActivity(), board, collection, mediaRepository);
      for (int i = 0; i < menu.items.size(); i++) {
        if (Objects.equals(menu.items.get(i).getName(), colorMenuTitle)) {
          menu.items.add(i, colorMenuItem);
          break;
        }
      }
    } else {
      menu.addItem(new CollectionBoardMenuItem(getActivity(), board, collection, mediaRepository));
    }
  }

  @Override
  public final void loadBoards() {
    // A call while retryPending is set returns at once; this method sets the flag but never clears
    // it itself.
    if (retryPending) {
      return;
    }
    retryPending = true;
    // The ids are reversed so the last id in the collection comes first. The page starts at the
    // number of items already in the adapter and holds at most 40 ids. For example, with 95 ids
    // and 80 loaded, start is 80 and end is 95, giving 15 ids; with all 95 loaded, end minus start
    // is 0 and the page is empty.
    List<String> itemsIds = new ArrayList<>(collection.getBoardIds());
    Collections.reverse(itemsIds);
    List<String> items = new ArrayList<>();
    int start = adapter.getDataSize();
    int end = Math.min(start + 40, itemsIds.size());
    if (end - start > 0) {
      items = itemsIds.subList(start, end);
    }
    pendingIds = items;
    // An empty page stops further loading, and the empty state shows only when the adapter holds
    // nothing at all.
    if (pendingIds.size() == 0) {
      if (adapter.getDataSize() == 0) {
        showEmptyState();
      }
      adapter.disableLoading();
    }
    pageIndex = 0;
    for (String id : pendingIds) {
      // Sends one repository request per id, each tagged with 3 and that id.
      repository.getBoard(id, new MultiTaskAdapter(3, this, id));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardEvent(BoardEvent event) {
    if (getActivity() == null) {
      return;
    }
    // Only boards already in boardCache are replaced, so update events never add new cache
    // entries; every event still goes on to onStorageEvent.
    if (event.action == StorageEvent.Action.UPDATE
        && boardCache.containsKey(event.boardId)) {
      boardCache.put(event.boardId, event.board);
    }
    onStorageEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCollectionEvent(BoardCollectionEvent event) {
    if (getActivity() == null) {
      return;
    }
    if (event.action == BoardCollectionEvent.Action.UPDATE
        || event.action == BoardCollectionEvent.Action.UPDATE_AFTER_REMOVE_BOARD) {
      // Only events whose collection equals this one are handled. For the non-empty case, the ids
      // of type-0 items that are missing from the new collection are removed: items a, b, c
      // against collection a, c remove b. Each list position is converted to a data index before
      // removal.
      if (Objects.equals(collection, event.collection)) {
        if (collection.getBoardIds().size() == 0) {
          adapter.clearBoards();
          showEmptyState();
          adapter.disableLoading();
        } else {
          ArrayList<String> ids = new ArrayList<>();
          for (ListItem item : adapter.items) {
            if (item.getType() == 0) {
              ids.add(item.getId());
            }
          }
          ids.removeAll(event.collection.getBoardIds());
          for (String removedId : ids) {
            int index = adapter.indexOfItem(0, removedId);
            if (index >= 0) {
              adapter.removeItem(adapter.toDataIndex(index));
            }
          }
          this.collection = event.collection;
        }
      }
    }
  }
}
