/*
 * Drives the real activities under Robolectric to check that collection changes reach the backend
 * server. The cases are a board added to a new collection from its feed card, a second board added
 * to that collection, and a collection renamed and then deleted from "My works". The UI only
 * starts CollectionSyncIntentService. Each test takes the started intent from the shadow
 * application, checks its action and runs the service synchronously, then compares the local store
 * with backend.server.collections(), which maps a server id to that collection's fields.
 */
package sandbox.art.sandbox.services;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.adapters.BoardsListAdapter;
import app.boards.AppServices;
import app.boards3.BoardsListFragment;
import app.boards3.ColoredBoardsFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * Boards put into collections from the feed's cards, collections opened, renamed and removed in "My
 * works"; the app's sync service carries each change to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionSyncTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private StandInBackend backend;
    /**
     * Set by each test, or by syncedCollection, before choiceFor or myWorksRow read it.
     */
    private MainScreenActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The choice screen that the collection button of the board's card in the feed opens. */
    private CollectionChoiceActivity choiceFor(String boardId) throws Exception {
        // Page 1 of the main pager holds the feed.
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        // The card may not be bound yet, so this waits until the board's adapter position holds a
        // BoardViewHolder before clicking it.
        StandInBackend.await(() -> feed.recyclerView.findViewHolderForAdapterPosition(feed.adapter.indexOfItem(0, boardId)) instanceof BoardsListAdapter.BoardViewHolder);
        ((BoardsListAdapter.BoardViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(feed.adapter.indexOfItem(0, boardId))).collectionButton.performClick();
        // The click only asks main to start the choice screen; the activity is built here from
        // that recorded intent.
        return Robolectric.buildActivity(CollectionChoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the sync service with the intent the app started it with. */
    private void sync() {
        // getNextStartedService consumes the intent, so each sync handles one started change, in
        // the order they were started.
        Intent change = shadowOf(application).getNextStartedService();
        assertEquals(CollectionSyncIntentService.ACTION_CHANGE, change.getAction());
        // handleIntent runs the service's work on the test thread, so the server already holds the
        // result when this returns.
        Robolectric.buildIntentService(CollectionSyncIntentService.class, change).create().handleIntent();
    }

    @Test
    public void aNewCollectionAndABoardAddedLaterReachTheServer() throws Exception {
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        CollectionChoiceActivity choice = choiceFor(HEART);
        choice.binding.nameInput.setText("Favourites");
        // Pressing done on the name field creates the collection holding the board and closes the
        // screen.
        choice.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInBackend.await(choice::isFinishing);
        sync();

        // The local copy, looked up by the name the choice screen kept, carries the id that the
        // server gave it.
        BoardCollection stored = AppServices.getDataStore(application).collectionClient.loadCollection(choice.collectionName);
        Map<String, Object> created = backend.server.collections().get(stored.getServerId());
        assertEquals("Favourites", created.get("name"));
        assertEquals(Collections.singletonList(HEART), created.get("boardIds"));

        // The collection is now one of the list the next card's choice screen shows.
        CollectionChoiceActivity next = choiceFor(TREE);
        // The list of existing collections loads asynchronously; its first row is the only
        // collection so far.
        StandInBackend.await(() -> next.binding.recyclerView.findViewHolderForAdapterPosition(0) != null);
        next.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInBackend.await(next::isFinishing);
        // This sync must update the existing collection rather than create a second one.
        sync();

        assertEquals(1, backend.server.collections().size());
        // The boards keep the order in which they were added.
        assertEquals(Arrays.asList(HEART, TREE), backend.server.collections().get(stored.getServerId()).get("boardIds"));
    }

    /** A collection made from the feed's heart card and synced; "My works" lists it. */
    private BoardCollection syncedCollection() throws Exception {
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        CollectionChoiceActivity choice = choiceFor(HEART);
        choice.binding.nameInput.setText("Favourites");
        choice.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInBackend.await(choice::isFinishing);
        sync();
        return AppServices.getDataStore(application).collectionClient.loadCollection(choice.collectionName);
    }

    /** The row of the collection in "My works". */
    private View myWorksRow(BoardCollection collection) throws Exception {
        // Page 2 of the pager is "My works".
        ColoredBoardsFragment myWorks = (ColoredBoardsFragment) main.pagerAdapter.getFragment(2);
        // Waits until the adapter lists the collection and its row is bound.
        StandInBackend.await(() -> myWorks.recyclerView.findViewHolderForAdapterPosition(myWorks.adapter.indexOfItem(3, collection.getId())) != null);
        return myWorks.recyclerView.findViewHolderForAdapterPosition(myWorks.adapter.indexOfItem(3, collection.getId())).itemView;
    }

    @Test
    public void aCollectionOpenedFromMyWorksIsRenamedOnTheServer() throws Exception {
        BoardCollection stored = syncedCollection();
        myWorksRow(stored).performClick();
        // The row's click starts CollectionActivity, which is built here from the recorded intent.
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Favourites", screen.collection.getName());

        ((Toolbar) screen.binding.toolbarBinding.toolbarView).getMenu().performIdentifierAction(R.id.action_rename, 0);
        screen.binding.toolbarBinding.searchInput.setText("Best of all");
        screen.binding.toolbarBinding.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((Toolbar) screen.binding.toolbarBinding.toolbarView).getMenu().performIdentifierAction(R.id.action_done, 0);
        // The service starts asynchronously after done, so the test waits for it before sync
        // consumes the intent.
        StandInBackend.await(() -> shadowOf(application).peekNextStartedService() != null);
        sync();

        assertEquals("Best of all", AppServices.getDataStore(application).collectionClient.loadCollection(stored.getId()).getName());
        assertEquals("Best of all", backend.server.collections().get(stored.getServerId()).get("name"));
    }

    @Test
    public void aCollectionRemovedInMyWorksIsDeletedOnTheServer() throws Exception {
        BoardCollection stored = syncedCollection();
        // A long press opens the row's menu; item 0 leads to a confirmation dialog, whose positive
        // button carries out the removal.
        myWorksRow(stored).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.await(() -> shadowOf(application).peekNextStartedService() != null);

        // Not run through sync, which expects ACTION_CHANGE: removal starts the service with
        // ACTION_DELETE.
        Intent delete = shadowOf(application).getNextStartedService();
        assertEquals(CollectionSyncIntentService.ACTION_DELETE, delete.getAction());
        Robolectric.buildIntentService(CollectionSyncIntentService.class, delete).create().handleIntent();
        assertFalse(backend.server.collections().containsKey(stored.getServerId()));
        // The local copy is gone as well.
        assertNull(AppServices.getDataStore(application).collectionClient.loadCollection(stored.getId()));
        ColoredBoardsFragment myWorks = (ColoredBoardsFragment) main.pagerAdapter.getFragment(2);
        // The list drops the row once it refreshes; indexOfItem gives a negative value for an item
        // no longer present.
        StandInBackend.await(() -> myWorks.adapter.indexOfItem(3, stored.getId()) < 0);
    }
}
