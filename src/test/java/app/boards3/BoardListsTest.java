/*
 * Drives the main screen's feed and search lists against StandInBackend, which serves three boards
 * a page. The backend starts before each test and stops after it. Each test builds
 * MainScreenActivity and then waits with StandInBackend.await until the lists hold what the server
 * sent. ids reads only the data items, rows reads every row of the adapter, and follow rebuilds
 * the rows from the adapter's change reports. Stores written to disk during one start stay there
 * for the rest of the test, and freshStores makes a later start read them as a new process would.
 */
package app.boards3;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static sandbox.art.sandbox.StandInBackend.SUN;
import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import app.adapters.BoardsListAdapter;
import app.boards.AppServices;
import app.items.ListItem;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.repositories.entities.Board;

/** The feed and the search results of the main screen, against the stand-in server (3 boards a page). */
@RunWith(RobolectricTestRunner.class)
public class BoardListsTest {

    /**
     * Some tests stop the backend early, to make a request fail or to start offline.
     */
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Holds only the data items, in adapter order, without the header or loading rows.
     */
    private static List<String> ids(BoardsListFragment list) {
        List<String> ids = new ArrayList<>();
        for (ListItem item : list.adapter.items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** The list's rows: each item's id, and the view type of the other rows. */
    private static List<String> rows(BoardsListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ListItem item = adapter.getItem(adapter.toDataIndex(position));
            rows.add(item != null ? item.getId() : "type " + adapter.getItemViewType(position));
        }
        return rows;
    }

    /** Keeps the rows as the adapter's reports of its changes make them. */
    private static void follow(BoardsListAdapter adapter, List<String> reported) {
        // Starts from the current rows and then applies each report. An insert is spliced in from
        // the adapter's rows read after the change, so the list is right only if each report comes
        // after the adapter has already changed.
        reported.addAll(rows(adapter));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                reported.clear();
                reported.addAll(rows(adapter));
            }
            @Override public void onItemRangeInserted(int start, int count) {
                reported.addAll(start, rows(adapter).subList(start, start + count));
            }
            @Override public void onItemRangeRemoved(int start, int count) {
                reported.subList(start, start + count).clear();
            }
        });
    }

    /**
     * The main screen once its start cover has gone: the cover leaving hands the focus to the
     * search field, which runs a query that is there again.
     */
    private static MainScreenActivity mainScreen() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Waits for the start cover to go, so that the search query it triggers has already run
        // before the test acts.
        StandInBackend.await(() -> main.binding.loadingLayout.container.getVisibility() == View.GONE);
        return main;
    }

    /** Submits the query and waits for its boards. */
    private static SearchFragment search(MainScreenActivity main, String query, int found) throws Exception {
        main.searchView.setQuery(query, true);
        // Waits until the count matches and no retry is pending, so that a late retry cannot
        // replace the rows being checked.
        StandInBackend.await(() -> main.boardsFragment.adapter.items.size() == found && !main.boardsFragment.retryPending);
        // Lets the main looper lay out the list, so that view holders exist for the checks that
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.boardsFragment;
    }

    @Test
    public void theFeedShowsAPageAndAsksForTheNextAtItsEnd() throws Exception {
        MainScreenActivity main = mainScreen();
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);

        // The fourth board comes with the second page, which holds one board; loading turned off
        // means the server has no page after it.
        StandInBackend.await(() -> feed.adapter.items.size() == 4 && !feed.adapter.loadingEnabled);
        // The first page held three; the fourth came with the page the end of the list asked for.
        assertEquals(Arrays.asList(HEART, TREE, SUN, FLOWER), ids(feed));
        // No page follows the last one, so the loading row is gone.
        assertEquals(feed.adapter.headerCount() + 4, feed.adapter.getItemCount());
    }

    /** The rows the feed's changes report to its list add up to the rows it has, the loading row's too. */
    @Test
    public void theFeedReportsEachPageAndItsLoadingRowWhereTheyAre() throws Exception {
        // Built without setup, so that the lifecycle callback is registered before the feed
        // fragment and its adapter are created.
        ActivityController<MainScreenActivity> host = Robolectric.buildActivity(MainScreenActivity.class);
        List<String> reported = new ArrayList<>();
        // Followed from the feed adapter's start, before any page comes.
        FragmentManager.FragmentLifecycleCallbacks feedStart = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                if (fragment instanceof BoardListFragment2) {
                    follow(((BoardListFragment2) fragment).adapter, reported);
                }
            }
        };
        // True reaches fragments nested in other fragments, such as the pager's pages.
        host.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(feedStart, true);
        BoardsListFragment feed = (BoardsListFragment) host.setup().get().pagerAdapter.getFragment(1);

        StandInBackend.await(() -> feed.adapter.items.size() == 4 && !feed.adapter.loadingEnabled);
        // Equal rows mean that every insert and removal, the loading row's included, was reported
        // at the position where it happened.
        assertEquals(rows(feed.adapter), reported);
    }

    @Test
    public void searchSuggestsTermsAndListsTheBoardsOfTheQuery() throws Exception {
        MainScreenActivity main = mainScreen();
        main.searchField.requestFocus();
        // False only types the text, so only suggestions are asked for and no search is submitted.
        main.searchView.setQuery("na", false);
        // Suggestions arrive asynchronously, so this waits until the adapter has a cursor.
        StandInBackend.await(() -> main.suggestionsAdapter.getCursor() != null);
        Cursor suggestions = main.suggestionsAdapter.getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("nature", suggestions.getString(suggestions.getColumnIndex("term")));

        SearchFragment results = search(main, "nature", 3);

        assertEquals(View.VISIBLE, main.binding.searchResults.getVisibility());
        assertEquals(Arrays.asList(TREE, SUN, FLOWER), ids(results));
        // The count message is formatted with the number of boards found, 3 here.
        assertEquals(main.getString(R.string.boards_list_search_result_count, 3), results.adapter.topMessage);
    }

    @Test
    public void aNewQueryReplacesTheResultsAndOneWithoutBoardsSaysSo() throws Exception {
        MainScreenActivity main = mainScreen();
        search(main, "nature", 3);

        // Only the "love" boards remain, so the "nature" results were replaced rather than added
        // to.
        assertEquals(Arrays.asList(HEART, FLOWER), ids(search(main, "love", 2)));

        SearchFragment none = search(main, "zebra", 0);
        assertEquals(main.getString(R.string.boards_list_empty_search_result), none.adapter.topMessage);
        // An empty result shows its message and no loading row.
        assertFalse(none.adapter.loadingEnabled);
    }

    @Test
    public void aCardsSimilarButtonPutsTheBoardsLikeItAfterIt() throws Exception {
        MainScreenActivity main = mainScreen();
        // "red" finds only "heart", so its card is the only one in the results.
        SearchFragment results = search(main, "red", 1);
        StandInBackend.await(() -> results.findViewHolderById(HEART) != null);

        results.findViewHolderById(HEART).similarButton.performClick();

        // "flower" shares the tag "love" with "heart"; the boards already listed are left out.
        StandInBackend.await(() -> ids(results).equals(Arrays.asList(HEART, FLOWER)));
        // Each board like it is loaded whole and kept marked SIMILAR, so the cached feed leaves it out.
        StandInBackend.await(() -> {
            // The board is read from the fragment's repository, not from the list, to check the
            // property that was kept.
            Board flower = results.repository.findBoard(FLOWER);
            return flower != null && flower.hasProperty(Board.Property.SIMILAR);
        });
    }

    @Test
    public void aCardsSimilarButtonStopsLoadingWhenTheBackendFails() throws Exception {
        MainScreenActivity main = mainScreen();
        SearchFragment results = search(main, "red", 1);
        StandInBackend.await(() -> results.findViewHolderById(HEART) != null);
        View similar = results.findViewHolderById(HEART).similarButton;
        // With the server stopped, the similar-boards request fails.
        backend.stop();

        similar.performClick();
        // The button starts animating as soon as it is clicked, before the request ends.
        assertNotNull(similar.getAnimation());

        // The animation is cleared once the failure comes back, and the list stays as it was.
        StandInBackend.await(() -> similar.getAnimation() == null);
        assertEquals(Arrays.asList(HEART), ids(results));
    }

    @Test
    public void cardsTakeOneColumnWithEvenGapsAndTheHeaderTheWholeRow() throws Exception {
        // Three pictures in a row, as the appearance screen stores it.
        AppServices.getQueueStore(RuntimeEnvironment.getApplication()).preferences.edit().putInt("view_mode", 1).commit();
        MainScreenActivity main = mainScreen();
        GridLayoutManager grid = (GridLayoutManager) search(main, "nature", 3).recyclerView.getLayoutManager();
        int spacing = main.getResources().getDimensionPixelSize(R.dimen.board_list_card_padding);

        assertEquals(3, grid.getSpanCount());
        View header = grid.findViewByPosition(0);
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        // The header spans the whole row and gets no left or top gap.
        assertEquals(0, grid.getLeftDecorationWidth(header) + grid.getTopDecorationHeight(header));
        View[] cards = {grid.findViewByPosition(1), grid.findViewByPosition(2), grid.findViewByPosition(3)};
        for (int column = 0; column < 3; column++) {
            assertEquals(1, grid.getSpanSizeLookup().getSpanSize(column + 1));
            // Every card gets the whole spacing above it.
            assertEquals(spacing, grid.getTopDecorationHeight(cards[column]));
        }
        // The outer edges get the whole spacing; each gap between two cards adds up to it.
        assertEquals(spacing, grid.getLeftDecorationWidth(cards[0]));
        // However the decoration splits a gap between two neighbours, the right part of one card
        // plus the left part of the next must equal the spacing.
        assertEquals(spacing, grid.getRightDecorationWidth(cards[0]) + grid.getLeftDecorationWidth(cards[1]));
        assertEquals(spacing, grid.getRightDecorationWidth(cards[1]) + grid.getLeftDecorationWidth(cards[2]));
        assertEquals(spacing, grid.getRightDecorationWidth(cards[2]));
    }

    @Test
    public void aLongPressedCardInvitesToColourWithTheBoardsLink() throws Exception {
        MainScreenActivity main = mainScreen();
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        StandInBackend.await(() -> ids(feed).contains(TREE));
        // An adapter position counts the header rows first; with one header, TREE as the second
        // board sits at position 2.
        int position = feed.adapter.headerCount() + ids(feed).indexOf(TREE);
        StandInBackend.await(() -> feed.recyclerView.findViewHolderForAdapterPosition(position) != null);
        feed.recyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();

        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Lets the dialog's list lay out its items before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        int invite = 0;
        // The invite item is found by its text, so the order of the menu items does not matter.
        while (!main.getString(R.string.invite_to_color).equals(menu.getAdapter().getItem(invite))) {
            invite++;
        }
        menu.performItemClick(menu.getAdapter().getView(invite, null, menu), invite, invite);
        // The activity starts asynchronously, so this only peeks until it is there.
        StandInBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The started activity carries the send intent in EXTRA_INTENT, so the send intent is read
        // from there.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the app's name, a space, then the server's base URL with "b/" and the
        // board id.
        assertEquals(main.getString(R.string.app_name) + " " + backend.server.baseUrl() + "b/" + TREE,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Back on the main screen a while after the feed's last load: PageLoadConsumer's timer, then
     * the feed's own, ask the server for the feed again, and the feed goes on after its last board
     * once. (Its timers run on a test scheduler: the page after the last board comes before the
     * feed's delayed refresh.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFeedAsksAgainWhenTheAppComesBackAfterAWhile() throws Exception {
        ActivityController<MainScreenActivity> host = Robolectric.buildActivity(MainScreenActivity.class).setup();
        BoardListFragment2 feed = (BoardListFragment2) host.get().pagerAdapter.getFragment(1);
        StandInBackend.await(() -> feed.adapter.items.size() == 4 && !feed.adapter.loadingEnabled);
        // Pausing and stopping drops the feed's subscriptions, which the next line checks.
        host.pause().stop();
        assertNull(feed.subscriptions);
        // Moves the last load 31 seconds into the past, so the return counts as one after a while.
        feed.lastApiEventTime -= 31_000L;
        TestScheduler timers = new TestScheduler();
        // Set before resume, so that every timer created while the feed comes back runs on this
        // scheduler and fires only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timers);
        try {
            host.start().resume();
            timers.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // The main looper is drained between the two advances, so work from the timers due in
            // the first second reaches the main thread before the later ones fire.
            timers.advanceTimeBy(2500, TimeUnit.MILLISECONDS);

            // Subscriptions come back on resume, through the fetch the timers triggered.
            StandInBackend.await(() -> feed.subscriptions != null);
            // The refresh is set to go on after the last board, with no query or retry still
            // waiting.
            StandInBackend.await(() -> feed.restoreCursor && feed.pendingQuery == null && !feed.retryPending);
            // The extra 200 ms lets the feed's delayed refresh fire after the page that follows
            // the last board.
            timers.advanceTimeBy(200, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StandInBackend.await(() -> !feed.retryPending);
            // The same four boards, each listed once, show that the refresh did not add a board
            // twice.
            assertEquals(Arrays.asList(HEART, TREE, SUN, FLOWER), ids(feed));
        } finally {
            // Resetting the handler in finally gives later tests real schedulers even when an
            // assertion fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** Offline, the next start shows the stored hints although one of them has lost its board. */
    @Test
    public void anOfflineStartShowsTheStoredHintsAlthoughOneLacksItsBoard() throws Exception {
        ActivityController<MainScreenActivity> first = Robolectric.buildActivity(MainScreenActivity.class).setup();
        BoardListFragment2 firstFeed = (BoardListFragment2) first.get().pagerAdapter.getFragment(1);
        StandInBackend.await(() -> firstFeed.adapter2.getItemCount() == 4);
        first.pause().stop().destroy();
        Path stored = new File(RuntimeEnvironment.getApplication().getDir("local", 0), "hints.json").toPath();
        JsonObject hints = JsonParser.parseString(new String(Files.readAllBytes(stored), UTF_8)).getAsJsonObject();
        // Removes the board from the first stored hint, so one hint has lost its board.
        hints.getAsJsonArray("items").get(0).getAsJsonObject().remove("board");
        Files.write(stored, hints.toString().getBytes(UTF_8));
        // The next start reads the edited file from disk, as a new process would.
        StandInBackend.freshStores();
        // Stopped before the second start, so that start has only what was stored.
        backend.stop();

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        BoardListFragment2 feed = (BoardListFragment2) main.pagerAdapter.getFragment(1);
        // Waits for either hints or an error, so a failure ends the wait instead of running it
        // out.
        StandInBackend.await(() -> feed.hints != null || feed.loadError != null);
        assertNull(feed.loadError);
        assertEquals(4, feed.adapter2.getItemCount());
        // Each hint still has its place: TREE keeps index 1.
        assertEquals(1, feed.adapter2.indexOfBoard(TREE));
    }

    /** A second start shows the stored first page and then, at the list's end, the server's next one. */
    @Test
    public void aSecondStartGoesOnAfterTheStoredFirstPage() throws Exception {
        ActivityController<MainScreenActivity> first = Robolectric.buildActivity(MainScreenActivity.class).setup();
        BoardsListFragment firstFeed = (BoardsListFragment) first.get().pagerAdapter.getFragment(1);
        StandInBackend.await(() -> firstFeed.adapter.items.size() == 4 && !firstFeed.adapter.loadingEnabled);
        // The first activity is torn down before the second start.
        first.pause().stop().destroy();
        // A new process: its stores read what the first start kept.
        StandInBackend.freshStores();

        MainScreenActivity main = mainScreen();
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);

        // Four boards with loading turned off mean the server's next page followed the stored
        // first page.
        StandInBackend.await(() -> feed.adapter.items.size() == 4 && !feed.adapter.loadingEnabled);
        assertEquals(Arrays.asList(HEART, TREE, SUN, FLOWER), ids(feed));
    }
}
