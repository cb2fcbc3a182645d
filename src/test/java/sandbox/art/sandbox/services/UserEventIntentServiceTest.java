package sandbox.art.sandbox.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.user_events.entety.MessageStatus;
import sandbox.art.sandbox.StandInBackend;
import sandboxserver.SandboxServer;
import te.MessageEntity;
import userevent.RepositoryProvider;
import userevent.UserEventTracker;

/** A user event as the app reports it: stored, then sent by the service it starts. */
@RunWith(RobolectricTestRunner.class)
public class UserEventIntentServiceTest {

    private static final String BOARD_ID = "5f1a2b3c4d5e6f7a8b9c0d1e";

    private final Application context = RuntimeEnvironment.getApplication();
    private SandboxServer server;
    private StandInBackend backend;

    @Before
    public void startServer() throws Exception {
        backend = new StandInBackend();
        server = backend.server;
        RepositoryProvider.repository = null;
        UserEventTracker.instance = new UserEventTracker(context);
    }

    @After
    public void stopServer() {
        backend.stop();
        SandboxClient.instance = null;
        UserEventTracker.instance = null;
        RepositoryProvider.repository = null;
    }

    /** The feed shows the board, the user taps its preview; gives the sync the tracker starts. */
    private Intent tapInTheFeed() {
        SourceModel source = new SourceModel();
        source.sourceId = "feed-1";
        UserEventIntentService.logOpen(context, Collections.singletonList(BOARD_ID), ChannelType.FEED, source);
        UserEventTracker.sendColoringPreviewTapped(BOARD_ID, ChannelType.FEED);
        Intent sync = shadowOf(context).getNextStartedService();
        assertEquals(UserEventIntentService.ACTION_SYNC, sync.getAction());
        return sync;
    }

    private List<MessageEntity> unsent() {
        return RepositoryProvider.getInstance(context).contentDao.findAllByStatus(MessageStatus.ADDED.getVal());
    }

    @Test
    public void aRecordedEventReachesTheServerAndIsNotSentAgain() {
        Intent sync = tapInTheFeed();
        assertEquals(1, unsent().size());

        Robolectric.buildIntentService(UserEventIntentService.class, sync).handleIntent();

        assertTrue(unsent().isEmpty());
        assertEquals(1, server.events.size());
        Map<String, Object> event = server.events.get(0);
        assertEquals("user-events", event.get("path"));
        Map<?, ?> fields = (Map<?, ?>) event.get("fields");
        assertEquals("COLORING_PREVIEW_TAPPED", fields.get("type"));
        assertEquals(BOARD_ID, fields.get("name"));
        assertTrue(String.valueOf(fields.get("payload")).contains("feed-1"));
    }

    @Test
    public void anEventThatCouldNotBeSentStaysForTheNextSync() {
        Intent sync = tapInTheFeed();
        server.stop();

        Robolectric.buildIntentService(UserEventIntentService.class, sync).handleIntent();

        assertEquals(1, unsent().size());
    }
}
