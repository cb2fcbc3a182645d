/*
 * Checks that user events are stored first and sent only when UserEventIntentService runs. A feed
 * board opened, coloured and reopened must send its events in order and update its card's picture,
 * and an event that cannot be sent while the server is down must stay unsent. GameScreenHost
 * supplies the main screen, the backend and the waitFor, tap and idle helpers used here.
 * beforeMainScreen resets the event store and installs a new tracker before the main screen is
 * built.
 */
package sandbox.art.sandbox.services;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.user_events.entety.MessageStatus;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.GameScreenHost;
import app.boards3.BoardsListFragment;
import te.MessageEntity;
import userevent.RepositoryProvider;
import userevent.UserEventTracker;

/** A user event as the app reports it: stored, then sent by the service it starts. */
@RunWith(RobolectricTestRunner.class)
public class UserEventIntentServiceTest extends GameScreenHost {

    private final Application context = RuntimeEnvironment.getApplication();

    @Override
    protected void beforeMainScreen() {
        // Clearing the static repository makes getInstance open a new store for this test.
        RepositoryProvider.repository = null;
        UserEventTracker.instance = new UserEventTracker(context);
    }

    @After
    public void forgetTracker() {
        // The static client, tracker and repository are cleared so that the next test builds its
        // own.
        SandboxClient.instance = null;
        UserEventTracker.instance = null;
        RepositoryProvider.repository = null;
    }

    private List<MessageEntity> unsent() {
        // Messages still in ADDED status are the ones not yet sent.
        return RepositoryProvider.getInstance(context).contentDao.findAllByStatus(MessageStatus.ADDED.getVal());
    }

    /** Runs the sync service for each start the app asked for. */
    private void runStartedServices() {
        // Takes each started intent off the queue and handles it synchronously until none remain.
        for (Intent sync; (sync = shadowOf(context).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(UserEventIntentService.class, sync).handleIntent();
        }
    }

    @Test
    public void aFeedBoardColouredAndOpenedAgainReportsItsEventsAndItsCardShowsTheColour() throws Exception {
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        waitFor(() -> feed.findViewHolderById(HEART) != null);
        feed.findViewHolderById(HEART).itemView.performClick();
        BaseGameFragment fragment = openedScreen();
        // "heart" row 1: cell 1 is numbered 1, the colour the screen selects first.
        tap(fragment, 1, 1);
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);
        // The screen reports a started board when it opens one.
        idle(1000);
        feed.findViewHolderById(HEART).itemView.performClick();
        openedScreen();
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);
        // All queued sends run only now, after both openings.
        runStartedServices();

        // Every stored event has gone out.
        assertTrue(unsent().isEmpty());
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> event : backend.server.events) {
            Map<?, ?> fields = (Map<?, ?>) event.get("fields");
            // Only user-events requests about HEART count; anything else the server received is
            // ignored.
            if ("user-events".equals(event.get("path")) && HEART.equals(fields.get("name"))) {
                types.add(fields.get("type"));
            }
        }
        assertEquals(Arrays.asList("COLORING_PREVIEW_TAPPED", "COLORING_STARTED"), types);
        // The card's picture of what the user coloured shows cell (1, 1) in colour 1.
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) feed.findViewHolderById(HEART).userColoredImage.getDrawable()).getBitmap();
            // 0xFFE53935 is the opaque form of "#E53935", which BoardsRepositoryTest shows is
            // HEART's palette colour 1. A point 3/16 of the way along each side falls in the
            // middle of the second of eight equal cells, which is cell (1, 1) when the picture is
            // eight cells across.
            return shown.getPixel(shown.getWidth() * 3 / 16, shown.getHeight() * 3 / 16) == 0xFFE53935;
        });
    }

    @Test
    public void anEventThatCouldNotBeSentStaysForTheNextSync() {
        // With the server down, every send fails.
        backend.server.stop();
        SourceModel source = new SourceModel();
        source.sourceId = "feed-1";
        UserEventIntentService.logOpen(context, Collections.singletonList(HEART), ChannelType.FEED, source);
        UserEventTracker.sendColoringPreviewTapped(HEART, ChannelType.FEED);

        runStartedServices();

        // One message stays in ADDED status after the failed sync, left for a later sync to send.
        assertEquals(1, unsent().size());
    }
}
