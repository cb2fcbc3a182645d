/*
 * Saves animated frames and frame indexes to file storage off the calling thread, each write
 * running on an executor that KeyedExecutors picks by key. Both methods return cold Completables,
 * so nothing is written until the result is subscribed.
 */
package app.boards;

import android.content.Context;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;

import app.concurrent.KeyedExecutors;
import app.store.AnimatedFrameStorage;
import app.transport.DeferredAction;
import io.reactivex.Completable;
import io.reactivex.internal.operators.completable.CompletableFromAction;

public final class AnimatedFrameStore implements FrameRepository {

    /**
     * Disk storage that does the actual reads and writes; SubmitTask.run and FileLoadCallable
     * reach it through this field.
     */
    public final AnimatedFrameStorage fileStore;

    public AnimatedFrameStore(Context context) {
        fileStore = new AnimatedFrameStorage(context);
    }

    // Writes run on the executor bound to the frame id, so saves of one frame stay in order.
    @Override
    public Completable saveFrame(String directory, AnimatedFrame frame) {
        return androidx.appcompat.widget.h0_2.a(new CompletableFromAction(new SubmitTask(this, directory, frame))
            .subscribeOn(new ExecutorScheduler(KeyedExecutors.Holder.INSTANCE.executorFor(frame.getId()), false)));
    }

    @Override
    public Completable saveFrameIndex(String directory, AnimatedFrameIndex frameIndex) {
        // copyForSaving runs at call time, not when the Completable is subscribed, and the
        // executor here is keyed by directory rather than by frame id.
        AnimatedFrameIndex frameIndexCopy = frameIndex.copyForSaving();
        return androidx.appcompat.widget.h0_2.a(new CompletableFromAction(new DeferredAction(this, directory, frameIndexCopy))
            .subscribeOn(new ExecutorScheduler(KeyedExecutors.Holder.INSTANCE.executorFor(directory), false)));
    }

}
