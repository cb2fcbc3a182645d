/*
 * Runs one of four background jobs picked by taskId, casting receiver and argument to the types
 * that job needs: rendering a frame bitmap, deleting a board and posting a removal event, reading
 * a stored effect from disk, or saving a bitmap as a wallpaper PNG. Any id other than 0, 1 and 2
 * runs the wallpaper save.
 */
package app.adapters;

import android.graphics.Bitmap;

import app.boards.ContextHolder;
import app.boards.SuggestionLoader;
import app.bootstrap.TrackerHolder;
import app.store.EffectStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import sandbox.art.sandbox.events.BoardStorageEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.UIEffect;

public final class TaskCallable implements Callable {

    public final int taskId;

    public final Object receiver;

    public final Object argument;

    public TaskCallable(int taskId, Object receiver, Object argument) {
        this.taskId = taskId;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException, ClassNotFoundException {
        switch (this.taskId) {
            case 0:
                AnimatedFrame animatedFrame = (AnimatedFrame) this.receiver;
                List list = (List) this.argument;
                return animatedFrame.getBitmap(list);
            case 1:
                BoardsRepository boardsRepository = (BoardsRepository) this.receiver;
                String str = (String) this.argument;
                boardsRepository.deleteBoard(str);
                // The removal event is posted only after deleteBoard returns; if it throws,
                // nothing is posted.
                TrackerHolder.getInstance().post(new BoardStorageEvent(str, StorageEvent.Action.REMOVE));
                return null;
            case 2:
                SuggestionLoader suggestionLoader = (SuggestionLoader) this.receiver;
                String str2 = (String) this.argument;
                EffectStore effectStorage = suggestionLoader.client;
                File fileFor = effectStorage.fileFor(str2);
                UIEffect uIEffect = null;
                // A missing file returns null without touching the lock or the store.
                if (fileFor.exists()) {
                    // The lock is keyed by the file's path and released in finally, so a failed
                    // read or a ClassNotFoundException still frees it.
                    effectStorage.locks.lock(String.valueOf(fileFor));
                    try (ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileFor)))) {
                        uIEffect = (UIEffect) objectInputStream.readObject();
                    } finally {
                        effectStorage.locks.unlock(String.valueOf(fileFor));
                    }
                    effectStorage.markPending(uIEffect);
                    effectStorage.markReady(uIEffect);
                }
                return uIEffect;
            default:
                ContextHolder contextHolder = (ContextHolder) this.receiver;
                Bitmap bitmap = (Bitmap) this.argument;
                contextHolder.getClass();
                // getDir with mode 0 opens the app-private wallpaper directory, creating it if
                // needed; each call overwrites the same static.png.
                File file = new File(contextHolder.context.getDir("wallpaper", 0), "static.png");
                try (FileOutputStream outputStream = new FileOutputStream(new File(contextHolder.context.getDir("wallpaper", 0), "static.png"))) {
                    // PNG is lossless, so the quality of 100 does not change the output; the
                    // stream closes when the try block ends.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
                return file;
        }
    }
}
