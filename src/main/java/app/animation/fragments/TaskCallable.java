/*
 * Runs one of three tasks, chosen by kind, on an untyped target. Kind 0 puts a game fragment into
 * game mode and returns a completed Completable. Kind 1 deletes the selected frame of a frame
 * animation: it updates the strip, saves the new order and then deletes the frame's data, adjusts
 * the add button against the frame limit, and drops recorded history when the first frame goes.
 * Any other kind returns the board ids listed by a repository.
 */
package app.animation.fragments;

import app.adapters.FrameStripAdapter;
import app.boards.AnimatedFrameStore;
import app.boards.AppServices;
import app.boards.RecordStore;
import app.boards.StorageTask;
import app.boards3.ResultConsumer;
import app.bootstrap.App;
import app.concurrent.KeyedExecutors;
import app.core.CompletionAction;
import app.core.ConsumerAdapter;
import app.core.ErrorConsumer;
import app.events.VertexFiller;
import app.sandbox.boards.BoardEditor;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.utils.BoardRecorder;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.completable.CompletableFromCallable;
import io.reactivex.schedulers.Schedulers;

public final class TaskCallable implements Callable {

  public final int kind;
  public final Object target;

  public TaskCallable(Object state, int kind) {
    this.kind = kind;
    this.target = state;
  }

  @Override
  public Object call() {
    switch (kind) {
      case 0: {
        BaseGameFragment owner = (BaseGameFragment) target;
        owner.enterGameMode();
        owner.updateControls();
        return Completable.complete();
      }
      case 1: {
        FrameAnimationFragment self = (FrameAnimationFragment) target;

        FrameStripAdapter frames = self.framesAdapter;
        int currentIndex = frames.selectedPosition;
        // The id is read before removal because the delete task and the executor choice both need
        // it.
        String deletedId = frames.frameIndex.get(currentIndex);

        // The map entry is removed first, while the index still points at this frame; then the
        // list entry goes and the adapter is told.
        frames.framesById.remove(frames.frameIndex.get(currentIndex));
        frames.frameIndex.remove(currentIndex);
        frames.notifyItemRemoved(currentIndex);

        // A selection at or after the removed row moves back one, clamped at 0. Example: deleting
        // frame 3 selects frame 2, and deleting frame 0 selects frame 0, which the next frame now
        // fills.
        int last = frames.selectedPosition;
        if (last >= currentIndex) {
          int offset = last - 1;
          if (offset < 0) {
            offset = 0;
          }
          frames.selectFrame(offset);
        }

        AnimatedFrameStore store = self.animationRepository;
        Completable reorder = store.saveFrameIndex(self.board.getId(), frames.frameIndex);
        Completable delete =
            new CompletableFromAction(new VertexFiller(self.animationRepository, self.board.getId(), deletedId));
        // The delete runs on the executor returned for this frame id, only after the new order is
        // saved, because of andThen; results come on the main thread.
        ExecutorService service = KeyedExecutors.Holder.INSTANCE.forKey(deletedId);

        reorder = reorder
            .andThen(Completable.wrap(delete.subscribeOn(new ExecutorScheduler(service, false)).observeOn(AndroidSchedulers.mainThread())));

        // The subscription is not kept, so the save and delete go on even if the fragment goes
        // away.
        reorder.subscribe(new CallbackCompletableObserver(new ResultConsumer(3),
              new ConsumerAdapter(7)));

        self.animationChanged = true;
        self.updatePlayButton();

        // Adding frames is locked once the strip holds 95 of them.
        boolean limitReached = frames.getFrameCount() >= 95;
        // Example: 95 frames left after a deletion keeps adding locked, while 94 restores the add
        // state held in deferredAddEnabled.
        if (frames.addEnabled && limitReached) {
          frames.setAddButtonEnabled(false);
        }
        frames.pendingUpdate = limitReached;
        if (!limitReached) {
          boolean requested = frames.deferredAddEnabled;
          if (requested != frames.addEnabled) {
            frames.setAddButtonEnabled(requested);
          }
        }

        // Deleting the first frame of a board that records history empties the pending records,
        // stops recording, and clears the board's stored record on the io scheduler.
        if (currentIndex == 0 && self.boardService.recordHistory) {
          BoardEditor pipeline = self.boardService;
          BoardRecorder.RecordedPoint[] arr = new BoardRecorder.RecordedPoint[0];
          // pendingRecords is swapped under the editor's lock, the same one other users of the
          // editor hold.
          synchronized (pipeline.lock) {
            pipeline.pendingRecords = arr;
          }
          self.boardService.recordHistory = false;

          RecordStore records = AppServices.getUserRecordStore(App.getContext());
          String boardId = self.board.getId();
          Completable clear =
              new CompletableFromCallable(new StorageTask(1, records, boardId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
          clear.subscribe(new CallbackCompletableObserver(new ErrorConsumer(6), new CompletionAction(9)));
        }
        return null;
      }
      default: {
        BoardsRepository self = (BoardsRepository) target;
        return self.listIds();
      }
    }
  }
}
