/*
 * Runs one of four background jobs on target, chosen by kind: deleting a board collection, zipping
 * and clearing an export directory, reading the saved account, or encoding a board's animation
 * frames into a GIF. Each branch casts target to the type its kind expects, so a mismatched pair
 * throws ClassCastException. call returns the zip file, the account or the GIF file. For the
 * delete it returns null, and the outcome goes to an Rx observer instead. IOExceptions from the
 * export and GIF paths propagate to the caller.
 */
package app.dialog;

import android.graphics.Bitmap;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.completable.CompletableFromAction;
import app.core.FunctionAdapter;
import app.core.FunctionDispatcher;
import app.boards.AccountRepository;
import app.events.MultiCallback;
import app.store.AnimatedFrameStorage;
import app.ui.ExportRequest;
import app.ui.FileUtils2;

import compat.ColorUtils;

import app.logging.Logger2;

import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;

import app.gif.GifEncoder;

public final class BackgroundTask implements Callable {
    public final int kind;
    public final Object target;

    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                // Deletes the collection, bound to the activity's lifecycle
                BoardContext boardContext = (BoardContext) this.target;
                             // getClass() throws NullPointerException here if target is null,
                             // before any work starts.
                             boardContext.getClass();
                // deleteCollection is called while this chain is built, but the Completable it
                // returns is subscribed only after the first action completes.
                Completable completableAndThenCompletable = new CompletableFromAction(new MultiCallback(boardContext, 6)).andThen(boardContext.helper.deleteCollection(boardContext.board, true));
                FunctionAdapter functionAdapter = new FunctionAdapter(5);
                FunctionDispatcher functionDispatcher = new FunctionDispatcher(5);
                // AutoDispose disposes the subscription when the activity reaches ON_DESTROY. The
                // cast works because BoardContext only accepts a FragmentActivity. In RxJava's
                // CallbackCompletableObserver the first argument receives errors and the second
                // runs on completion.
                completableAndThenCompletable.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) boardContext.activity, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new CallbackCompletableObserver(functionDispatcher, functionAdapter));
                return null;
            case 1:
                // Zips the export directory, then removes the zipped files
                ContentExporter contentExporter = (ContentExporter) this.target;
                contentExporter.getClass();
                File file = new File(contentExporter.exportDir, "export.zip");
                // The array is filled before export.zip is written, so the new archive is not
                // among the entries removed below.
                File[] fileArr = (File[]) FileUtils2.listFilesRecursive(
                        contentExporter.exportDir).toArray(new File[0]);
                ColorUtils.zipFiles(file, contentExporter.exportDir.getAbsolutePath(), fileArr);
                int length = fileArr.length;
                int i = 0;
                // If zipping throws, this cleanup and the completion signal below are skipped and
                // the exception reaches the caller.
                while (i < length) {
                    File file2 = fileArr[i];
                    if (file2.isDirectory()) {
                        FileUtils2.deleteRecursively(file2);
                    } else {
                        file2.delete();
                    }
                    i++;
                }
                contentExporter.statusSubject.onComplete();
                return file;
            case 2:
                return ((AccountRepository) this.target).getSavedAccount();
            default:
                // Encodes the animation frames into a GIF file
                ExportRequest exportRequest = (ExportRequest) this.target;
                             exportRequest.getClass();
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        new FileOutputStream(exportRequest.file))) {
                    GifEncoder gifEncoder = new GifEncoder();
                    AnimatedFrameStorage frameStorage = exportRequest.listener.fileStore;
                    gifEncoder.repeat = 0;
                    // The GIF89a signature goes first in the stream, ahead of every frame added
                    // below.
                    bufferedOutputStream.write("GIF89a".getBytes());
                    gifEncoder.transparentIndex = -1;
                    gifEncoder.transparentColor = -1;
                    gifEncoder.useLocalColorTable = true;
                    // Frames are encoded in the order the stored index lists them. Each one is
                    // drawn over white with the board's palette, marked opaque, and added with its
                    // own duration.
                    for (String str : frameStorage.loadIndex(
                            exportRequest.board.getId()).getFrames()) {
                        AnimatedFrame animatedFrameLoadFrame = frameStorage.loadFrame(
                                exportRequest.board.getId(), str);
                        Bitmap bitmapWithWhiteBackground = animatedFrameLoadFrame.getBitmapWithWhiteBackground(
                                exportRequest.board.getPalette());
                        bitmapWithWhiteBackground.setHasAlpha(false);
                        gifEncoder.addFrame(bufferedOutputStream, bitmapWithWhiteBackground,
                                            animatedFrameLoadFrame.getDuration());
                    }
                    // GIF trailer
                    bufferedOutputStream.write(59);
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    // Any failure is logged and then rethrown, so a partial or empty file is
                    // never returned.
                    Logger2.logError(e);
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
                return exportRequest.file;
        }
    }

    public BackgroundTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
