/*
 * Callable that carries one of five background jobs, picked by taskType. Each job casts target and
 * argument to the types it needs, so a mismatched pair fails with a ClassCastException. Type 0
 * stores a bearer on the saved account, 1 marks a stored board as shared content, and 2 saves a
 * board collection and starts its sync. Type 3 lists preset sound files still to be downloaded,
 * and any other value finds or inserts a ContentItem for a SourceModel. The shown callers wrap it
 * in Single.fromCallable or CompletableFromCallable, so the job runs on whatever scheduler they
 * subscribe on.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.bootstrap.TrackerHolder;
import te.ContentItem;
import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.services.CollectionSyncIntentService;
import userevent.SandboxRepository;
import androidx.core.util.Pair;

public final class BoardTask implements Callable {

    public final int taskType;

    public final Object target;
    public final Serializable argument;

    public BoardTask(Object target, final Serializable argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    public final Object call() throws IOException, BoardsRepositoryException {
        switch (taskType) {
            case 0:
                AccountRepository ref = (AccountRepository) target;
                String bearer = (String) argument;
                Account account = ref.getSavedAccount();
                // With no saved account a fresh one is created, so a first sign-in works as well;
                // an existing account keeps its other fields and only the bearer changes.
                if (account == null) {
                    account = new Account();
                }
                account.setBearer(bearer);
                ref.saveAccount(account);
                return account;
            case 1:
                BoardsRepository ref2 = (BoardsRepository) target;
                String id = (String) argument;
                Board board = null;
                // Any failure while loading, marking or saving is swallowed. The result is null if
                // loading failed, otherwise the loaded board as far as it was changed.
                try {
                    board = ref2.loadBoard(ref2.getBoardDir(id));
                    board.addProperty(Board.Property.SHARED_CONTENT);
                    ref2.saveBoard(board);
                } catch (Exception ignored) {
                }
                return board;
            case 2:
                CollectionRepository ref3 = (CollectionRepository) target;
                BoardCollection boardCollection = (BoardCollection) argument;
                // The local save comes first. After it, the change action starts
                // CollectionSyncIntentService with the collection as an extra, and an
                // UPDATE_AFTER_REMOVE_BOARD event is posted through TrackerHolder.
                ref3.collectionClient.saveCollection(boardCollection, true);
                Context context = ref3.context;
                Intent intent = new Intent(context, CollectionSyncIntentService.class);
                intent.setAction("sandbox.art.sandbox.services.collection.change");
                intent.putExtra("collection", boardCollection);
                context.startService(intent);
                TrackerHolder.getInstance()
                        .post(new BoardCollectionEvent(
                                boardCollection.getId(),
                                boardCollection,
                                BoardCollectionEvent.Action.UPDATE_AFTER_REMOVE_BOARD
                        ));
                // The Completable wrapping this task ignores the returned value; only completion
                // or an exception counts.
                return null;
            case 3:
                ColoringPresetsRepository ref4 = (ColoringPresetsRepository) target;
                ColoringPreset preset = (ColoringPreset) argument;
                ArrayList<Pair> pairs = new ArrayList<>();

                // Only URLs that pass filterValidUrls are checked, and a null file from presetFile
                // skips that URL.
                ArrayList<String> soundUrls =
                        ColoringPresetsRepository.filterValidUrls(preset.getSoundMediaUrls());
                for (String soundUrl : soundUrls) {
                    File soundMediaFile = ref4.presetFiles.presetFile(preset.getId(), soundUrl);
                    if (soundMediaFile != null) {
                        // only files that are missing or empty still have to be downloaded
                        if (!(soundMediaFile.exists() && soundMediaFile.length() > 0L)) {
                            pairs.add(new Pair(soundUrl, soundMediaFile));
                        }
                    }
                }
                // Each pair is (URL, destination file). For example, three valid URLs where one
                // file exists with content, one is absent and one gets a null file yield a single
                // pair, for the absent file.
                return pairs;
            default:
                SandboxRepository ref5 = (SandboxRepository) target;
                SourceModel sourceModel = (SourceModel) argument;
                // Looking the model up first means this call returns the existing row id instead
                // of inserting a second row for the same model.
                ContentItem contentItem = ref5.messageDao.findByModel(sourceModel);
                Long itemId;
                if (contentItem != null) {
                    itemId = contentItem.id;
                } else {
                    ContentItem newItem = new ContentItem();
                    newItem.src = sourceModel;
                    // insert returns the new row's id, which becomes the result.
                    itemId = ref5.messageDao.insert(newItem);
                }
                return itemId;
        }
    }
}
