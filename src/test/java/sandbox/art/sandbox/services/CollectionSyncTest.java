package sandbox.art.sandbox.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.adapters.BoardsListAdapter;
import app.boards.AppServices;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/** Boards put into collections from the feed's cards; the app's sync service carries each change to the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSyncTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private StandInBackend backend;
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
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        StandInBackend.await(() -> feed.recyclerView.findViewHolderForAdapterPosition(feed.adapter.indexOfItem(0, boardId)) instanceof BoardsListAdapter.BoardViewHolder);
        ((BoardsListAdapter.BoardViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(feed.adapter.indexOfItem(0, boardId))).collectionButton.performClick();
        return Robolectric.buildActivity(CollectionChoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the sync service with the intent the app started it with. */
    private void sync() {
        Intent change = shadowOf(application).getNextStartedService();
        assertEquals(CollectionSyncIntentService.ACTION_CHANGE, change.getAction());
        Robolectric.buildIntentService(CollectionSyncIntentService.class, change).create().handleIntent();
    }

    @Test
    public void aNewCollectionAndABoardAddedLaterReachTheServer() throws Exception {
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        CollectionChoiceActivity choice = choiceFor("heart");
        choice.binding.nameInput.setText("Favourites");
        choice.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInBackend.await(choice::isFinishing);
        sync();

        BoardCollection stored = AppServices.getDataStore(application).collectionClient.loadCollection(choice.collectionName);
        Map<String, Object> created = backend.server.collections().get(stored.getServerId());
        assertEquals("Favourites", created.get("name"));
        assertEquals(Collections.singletonList("heart"), created.get("boardIds"));

        // The collection is now one of the list the next card's choice screen shows.
        CollectionChoiceActivity next = choiceFor("tree");
        StandInBackend.await(() -> next.binding.recyclerView.findViewHolderForAdapterPosition(0) != null);
        next.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInBackend.await(next::isFinishing);
        sync();

        assertEquals(1, backend.server.collections().size());
        assertEquals(Arrays.asList("heart", "tree"), backend.server.collections().get(stored.getServerId()).get("boardIds"));
    }
}
