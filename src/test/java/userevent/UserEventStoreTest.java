/*
 * Runs under Robolectric against the app's repository and checks, in one pass, that an event for a
 * board shown in the feed is stored as a message tied to the source of that feed's list. Each step
 * feeds the next: the source row's id goes to InsertMissingCallable, the event for the boards
 * shown is recorded by UserEventFunction, and LoadBoardCallable reads the stored message back.
 */
package userevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.sandbox.boards.UserEventFunction;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.user_events.entety.MessageStatus;

import te.ContentItem;
import te.MessageEntity;

@RunWith(RobolectricTestRunner.class)
public class UserEventStoreTest {

    @Test
    public void anEventOfAShownBoardIsStoredWithTheSourceOfItsList() throws Exception {
        // Robolectric's application context lets the repository be built on the JVM without a
        // device.
        Context context = RuntimeEnvironment.getApplication();
        SandboxRepository repository = RepositoryProvider.getInstance(context);
        SourceModel source = new SourceModel();
        source.sourceId = "feed-1";
        ContentItem item = new ContentItem();
        item.src = source;
        // The returned row id is the source id that the shown boards and their events are expected
        // to carry.
        long sourceId = repository.messageDao.insert(item);
        // A source stored twice keeps its first row.
        assertEquals(-1L, repository.messageDao.insert(item));
        assertEquals(sourceId, repository.messageDao.findByModel(source).id);

        // The feed showed two boards; the first one again is skipped.
        ArrayList<String> shown = new ArrayList<>(Arrays.asList("b1", "b2", "b1"));
        ((Completable) new InsertMissingCallable(repository, shown, ChannelType.FEED.getVal()).apply(sourceId)).blockingAwait();
        assertEquals(sourceId, repository.eventDao.findBySource("b1", ChannelType.FEED.getVal(), sourceId).sourceId);
        // Exactly one item is expected for b2 under the feed channel, and none under the search
        // channel, so rows are kept per channel.
        assertEquals(1, repository.eventDao.findByBoardAndChannel(ChannelType.FEED.getVal(), "b2").items.size());
        assertNull(repository.eventDao.findByBoardAndChannel(ChannelType.SEARCH.getVal(), "b2"));

        // The same type is recorded for both boards and checked again on the message that is read
        // back.
        UserEventType type = UserEventType.COLORING_STARTED;
        ((Completable) new UserEventFunction("b2", new UserEventModel(), repository, type, ChannelType.FEED).apply(true)).blockingAwait();
        // A board not shown in the channel has no content, so its event is not stored.
        ((Completable) new UserEventFunction("b3", new UserEventModel(), repository, type, ChannelType.FEED).apply(true)).blockingAwait();

        // One ADDED message is expected, the one for b2.
        List<MessageEntity> added = repository.contentDao.findAllByStatus(MessageStatus.ADDED.getVal());
        assertEquals(1, added.size());
        MessageEntity message = (MessageEntity) new LoadBoardCallable(repository, "b2", type).call();
        assertEquals(added.get(0).id, message.id);
        assertEquals(type.name(), message.type);
        // The properties are passed as the assertion message, so a failure prints them; they must
        // mention the feed-1 source id.
        assertTrue(message.properties, message.properties.contains("feed-1"));
    }
}
