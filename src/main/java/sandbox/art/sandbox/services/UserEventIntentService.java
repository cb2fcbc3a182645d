package sandbox.art.sandbox.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.sandbox.boards.UserEventFunction;
import app.sandbox.client.SandboxClient;

import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeIsEmptySingle;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.user_events.entety.MessageStatus;

import te.ContentItem;
import te.MessageEntity;

import timber.log.Timber;

import userevent.InsertMissingCallable;
import userevent.LoadBoardCallable;
import userevent.RepositoryProvider;
import userevent.SandboxRepository;

/**
 * Keeps user events in the user events database and sends them to the backend. The static calls
 * store what a list showed (boards, channel and the list's source) and the events themselves; the
 * sync action sends every stored event that is still ADDED and marks each sent one PROCESSED. A
 * failed send leaves the event ADDED for the next sync.
 */
public final class UserEventIntentService extends IntentService {
    public static final int JOB_ID = 1002;
    public static final String ACTION_SYNC = "sandbox.art.sandbox.services.user_event.sync";

    public UserEventIntentService() {
        super("UserEventIntentService");
    }

    /**
     * Stores, for each board that was shown or opened in the channel, the source of the list it
     * came from. Boards already stored for that channel and source are skipped.
     */
    public static void logOpen(Context context, List<String> boardIds, ChannelType channel, SourceModel source) {
        SandboxRepository repository = RepositoryProvider.getInstance(context);
        new SingleFlatMapCompletable<>(new SingleFromCallable<>(new SourceIdCallable(repository, source)),
                new InsertMissingCallable(repository, new ArrayList<>(boardIds), channel.getVal()))
                .blockingAwait();
    }

    /**
     * Stores the event once per board and type, with the source of the content the board was
     * shown in. An event whose board and type are already stored is dropped.
     */
    public static void record(Context context, String boardId, UserEventType type, ChannelType channel, UserEventModel model) {
        SandboxRepository repository = RepositoryProvider.getInstance(context);
        new SingleFlatMapCompletable<>(new MaybeIsEmptySingle<>(new MaybeFromCallable<>(new LoadBoardCallable(repository, boardId, type))),
                new UserEventFunction(boardId, model, repository, type, channel))
                .blockingAwait();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SYNC.equals(intent.getAction())) {
            return;
        }
        SandboxRepository repository = RepositoryProvider.getInstance(this);
        List<MessageEntity> messages = repository.contentDao.findAllByStatus(MessageStatus.ADDED.getVal());
        if (messages.isEmpty()) {
            return;
        }
        try {
            SandboxRestrictedAPI api = (SandboxRestrictedAPI) SandboxClient.getInstance(this).createDeviceSingle().blockingGet();
            for (MessageEntity message : messages) {
                api.submitUserEvent(message.type, message.boardId, message.properties).blockingGet();
                message.status = MessageStatus.PROCESSED.getVal();
                repository.contentDao.update(message);
            }
        } catch (RuntimeException e) {
            // The events not yet sent stay ADDED and go with the next sync.
            Timber.e(e);
        }
    }

    /**
     * Gives the id of the stored source, storing it first when it is new.
     */
    public static final class SourceIdCallable implements Callable<Long> {
        public final SandboxRepository repository;
        public final SourceModel source;

        public SourceIdCallable(SandboxRepository repository, SourceModel source) {
            this.repository = repository;
            this.source = source;
        }

        @Override
        public Long call() {
            ContentItem item = repository.messageDao.findByModel(source);
            if (item != null) {
                return item.id;
            }
            item = new ContentItem();
            item.src = source;
            return repository.messageDao.insert(item);
        }
    }
}
