/*
 * Background job whose kind picks one of three tasks and returns its result from call(). Kind 0
 * turns an image editor bitmap into a stored board. Kind 1 creates the first-run empty board. Any
 * other kind updates a message entity through a DAO. first and second carry the inputs for the
 * chosen kind and are cast without checks.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.boardfactory.BoardFactory;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.bootstrap.TrackerHolder;
import app.logging.Logger2;
import te.MessageEntity;
import app.util.MiscUtils;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.events.BoardAddedEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import userevent.SandboxRepository;

public final class BoardCallable implements Callable {

    public final int kind;
    public final Object first;
    public final Object second;

    public BoardCallable(int kind, Object a, Object b) {
        this.kind = kind;
        this.first = a;
        this.second = b;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Board result = null;
        switch (kind) {
            case 0: {
                ImageEditorActivity activity = (ImageEditorActivity) this.first;
                Bitmap bmp = (Bitmap) this.second;

                BoardsRepository repository = AppServices.getBoardsRepository(activity.getApplicationContext());
                Board board = BoardFactory.fromBitmap(bmp);
                List<Board.Property> properties = board.getProperties();
                // The property list is read, extended and written back, which marks the board as
                // coming from the image editor.
                properties.add(Board.Property.IMAGE_EDITOR);
                board.setProperties(properties);
                board.setId(MiscUtils.generateObjectId("ieb"));
                // The gray preview is generated before the board is added and saved, so the stored
                // board already has it.
                BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.GRAY));
                repository.addBoard(board);
                // A failed save is logged and rethrown unchecked. The board stays added to the
                // repository, and no added event is posted.
                try {
                    repository.saveBoard(board);
                } catch (IOException | BoardsRepositoryException exception) {
                    Logger2.log(exception);
                    throw new RuntimeException(exception);
                }
                // Listeners hear about the board only after the save succeeded.
                TrackerHolder.getInstance().post(new BoardAddedEvent(board));
                return board;
            }
            case 1: {
                BoardsManager mgr = (BoardsManager) this.first;
                Context ctx = (Context) this.second;
                // Mode 0 is Context.MODE_PRIVATE. The flag defaults to true when it was never
                // written.
                SharedPreferences preferences = ctx.getSharedPreferences("Repository", 0);
                // only the very first start gets an empty default board
                if (preferences.getBoolean("drawings_repository_first_init", true)) {
                    result = BoardFactory.createEmpty();
                    result.addProperty(Board.Property.INITIAL_EMPTY_BOARD);
                    result.setPalette(AppServices.getCacheStore(ctx).getPalette());
                    BoardPreviewGenerator.generate(result, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
                    mgr.cache.insertBoard(result);
                    // The flag is cleared only after the board is inserted. If an earlier step
                    // throws, the flag stays true and the next call tries again.
                    preferences.edit().putBoolean("drawings_repository_first_init", false).apply();
                }
                // Null on every call after the first-run flag was cleared.
                return result;
            }
            default: {
                SandboxRepository repo = (SandboxRepository) this.first;
                MessageEntity msg = (MessageEntity) this.second;
                repo.contentDao.update(msg);
                return null;
            }
        }
    }
}
