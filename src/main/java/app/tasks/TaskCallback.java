/*
 * Serves as many callback interfaces at once. Each instance holds a target object and an integer
 * kind, and each callback casts the target and its arguments to the types that kind implies before
 * running a short action. The kind chosen at construction must match both the interface the
 * instance is registered for and the target's type, or a cast throws ClassCastException. Branches
 * cover loading board pages, merging board indexes, wallpaper settings, recovery from coloring and
 * animation errors, paid-board gating, preview loading, request chaining, resetting the login UI,
 * counting rate events and dispatching sync events.
 */
package app.tasks;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import app.adapters.FrameStripAdapter;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.boards3.BoardListFragment2;
import app.boards3.BoardsListFragment;
import app.boards3.ColoredBoardsFragment;
import app.boards3.LoadBoardsRunnable;
import app.boards.AppServices;
import app.boards.ResultCallback;
import app.bootstrap.App;
import io.reactivex.disposables.Disposable;
import app.render.BoardRenderer;
import app.sandbox.boards.CachedBoardPreview;
import app.sandbox.client.ResultCallbackAdapter;
import app.sandbox.client.SandboxClient;
import app.sync2.CollectionStore;
import app.ui.FileUtils2;
import app.ui.RateManager;
import auth.LoginFragment;
import app.boards2.BoardIndex;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import io.reactivex.SingleEmitter;
import app.mappers.BoardMapper;
import io.reactivex.SingleOnSubscribe;
import com.google.android.datatransport.runtime.TransportContext;
import app.functions.ActionTask;
import app.functions.BiConsumerCallback;
import app.functions.Consumer;
import app.functions.PurchaseCallback;
import logging.Logger;
import io.reactivex.functions.Action;
import android.content.res.Resources;
import scheduling.TaskRunner;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.device_content_sync.exporters.ExporterException;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.services.SBFirebaseMessagingService;

/**
 * kind picks a branch only in the methods that switch on it; onComplete, execute, the two-argument
 * accept, subscribe and onRect run the same code for any kind.
 */
public final class TaskCallback implements TaskRunner.Job, Action, Consumer, ResultCallback, BiConsumerCallback, SingleOnSubscribe, ActionTask, BoardRenderer.RectConsumer, OnCompleteListener, PurchaseCallback {
   public final int kind;
   public final Object target;

   public TaskCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onResult(Throwable error, Object result) {
      // Kind 3 delivers a loaded board page to a ColoredBoardsFragment; any other kind merges a
      // list of board ids into a BoardIndex.
      switch (this.kind) {
         case 3:
            {
               ColoredBoardsFragment fragment = (ColoredBoardsFragment) this.target;
               BoardRepository page = (BoardRepository) result;
               int mode = ColoredBoardsFragment.DEFAULT_POSITION;
               // getActivity returns null when the fragment is detached, and the result is then
               // dropped.
               if (fragment.getActivity() != null) {
                  // Both the error and the page are passed on, and the runnable is posted to the
                  // UI thread.
                  fragment.getActivity().runOnUiThread(new LoadBoardsRunnable(error, fragment, page));
               }
               return;
            }
         default:
            {
               BoardIndex fragment = (BoardIndex) this.target;
               List boardIds = (List) result;
               // On success, a null list keeps the current ids but applyPending still runs. On
               // error, the ids stay as they were and applyPending is skipped.
               if (error == null) {
                  if (boardIds != null) {
                     // The clear and addAll run under the list's own lock, so other code that
                     // synchronizes on boardIds never sees it half replaced.
                     synchronized (fragment.boardIds) {
                        fragment.boardIds.clear();
                        fragment.boardIds.addAll(boardIds);
                     }
                  }
                  fragment.applyPending();
               } else {
                  Logger.DEFAULT.error("Can't merge board indexes because of error", new Object[]{error});
                  Crashes.trackError(error);
               }
               return;
            }
      }
   }

   @Override
   public void accept(Object value) throws IOException {
      // The value's type depends on kind: Disposable, File, Throwable, Account, or Boolean for the
      // default branch.
      switch (this.kind) {
         case 0:
            {
               CongratulationsActivity activity = (CongratulationsActivity) this.target;
               Disposable disposable = (Disposable) value;
               return;
            }
         case 1:
            {
               File savedFile = (File) this.target;
               File file = (File) value;
               int mode = RecordFragment.MODE;
               // The saved path is the target file's, written under wallpaper_path in the private
               // (mode 0) Settings preferences. apply writes it asynchronously, then the system
               // wallpaper is cleared.
               SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("Settings", 0);
               String absolutePath = savedFile.getAbsolutePath();
               sharedPreferences.edit().putString("wallpaper_path", absolutePath).apply();
               WallpaperManager.getInstance(App.getContext()).clear();
               return;
            }
         case 2:
            {
               ColoringBoardFragment fragment = (ColoringBoardFragment) this.target;
               Throwable error = (Throwable) value;
               // The preset is deactivated, the sound icon disabled and the preset value cleared
               // before any message is shown.
               fragment.presetRepository.setActive(false);
               fragment.viewModel.setSoundIconState(SoundIconState.DISABLED);
               fragment.viewModel.preset.setValue(null);
               // The error text appears only while the fragment is not paused; the state reset
               // above runs either way.
               if (!fragment.paused) {
                  fragment.showError(fragment.getString(sandbox.art.sandbox.R.string.default_error_text));
               }
               return;
            }
         case 3:
            {
               FrameAnimationFragment fragment = (FrameAnimationFragment) this.target;
               Throwable error = (Throwable) value;
               FrameStripAdapter adapter = fragment.framesAdapter;
               // On an error, the strip starts again from a fresh empty index, and one frame
               // holding the board's current content is then added back.
               adapter.frameIndex = new AnimatedFrameIndex();
               adapter.reset();
               AnimatedFrame frame = new AnimatedFrame();
               frame.setContent(fragment.board.getContent());
               fragment.framesAdapter.addFrame(frame);
               fragment.refreshFrames();
               // The error is still reported after the UI has been restored.
               Logger.report(error);
               return;
            }
         case 4:
            {
               BoardDetailFragment fragment = (BoardDetailFragment) this.target;
               Account account = (Account) value;
               // Gating applies only when put-pixel mode is off, the board is paid, the
               // subscription is inactive and the board is not started. Example: a paid, unstarted
               // board with no subscription sets putPixelMode if the trigger is set, or
               // isSoundLoading if it is not. Any other combination clears isSoundLoading.
               if (!fragment.putPixelMode && fragment.board.isPaid() && !account.isSubscriptionActive() && !fragment.board.getStat().isStarted()) {
                  if (AppServices.getCacheStore(App.getContext()).isPutPixelTrigger()) {
                     fragment.putPixelMode = true;
                  } else {
                     fragment.isSoundLoading = true;
                  }
               } else {
                  fragment.isSoundLoading = false;
               }
               // An active subscription ends put-pixel mode, even when an earlier call turned it
               // on.
               if (fragment.putPixelMode && account.isSubscriptionActive()) {
                  fragment.putPixelMode = false;
               }
               return;
            }
         default:
            {
               CachedBoardPreview item = (CachedBoardPreview) this.target;
               Boolean ready = (Boolean) value;
               int mode = SBFirebaseMessagingService.MODE;
               Bitmap bitmap = null;
               // A null url leaves item.preview untouched.
               if (item.url != null) {
                  // Loads the preview synchronously; only allowed off the main thread.
                  RequestCreator creator = Picasso.get().load(item.url);
                  long started = System.nanoTime();
                  if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                     throw new IllegalStateException("Method call should not happen from the main thread.");
                  }
                  // get() may throw IOException, which accept passes on to its caller.
                  bitmap = creator.get();
                  // The preview is replaced only after get returns, so an IOException keeps the
                  // old bitmap.
                  item.preview = bitmap;
               }
               return;
            }
      }
   }

   @Override
   public Object apply(Object value) {
      // Kinds 10 and 13 turn the API instance they receive into a request, kind 11 wraps a board
      // lookup, and any other kind converts a page of API results into boards.
      switch (this.kind) {
         case 10:
            {
               ContentImporter importer = (ContentImporter) this.target;
               return ((SandboxRestrictedAPI) value).getTransfer(importer.transferId);
            }
         case 11:
            {
               CollectionStore store = (CollectionStore) this.target;
               String boardId = (String) value;
               // fromCallable defers findBoard until subscription. A null result completes the
               // Maybe empty, so a missing board makes the observable emit nothing.
               return io.reactivex.Maybe.fromCallable(() -> store.boardsRepository.findBoard(boardId)).toObservable();
            }
         case 13:
            {
               SubmissionResponseModel submission = (SubmissionResponseModel) this.target;
               return ((SandboxRestrictedAPI) value).getFile(submission.getImgUrl());
            }
         default:
            {
               BoardsRepository repository = (BoardsRepository) this.target;
               BoardsLiteResponseModel response = (BoardsLiteResponseModel) value;
               // getClass throws NullPointerException early if the repository is null.
               repository.getClass();
               ArrayList boards = new ArrayList<>();
               for (BoardLiteModel liteModel : response.items) {
                  // A locally stored board wins; the lite model is mapped only when resolve gives
                  // null. Example: for items a, b, c where only b is not stored, the list is
                  // stored a, mapped b, stored c, one board per item in response order.
                  Board board = repository.resolve(repository.getBoard(liteModel.getId()));
                  if (board == null) {
                     board = BoardMapper.toBoard(liteModel);
                  }
                  boards.add(board);
               }
               // The boards are wrapped together with the response's nextCursor and src.
               return new BoardRepository(boards, response.nextCursor, response.src);
            }
      }
   }

   @Override
   public void onComplete(Task task) {
      // Counts every completed task, whether it succeeded or not. GOOGLE_EVENTS_COUNT is read (0
      // if absent) and written back plus one; for example, a stored 4 becomes 5.
      RateManager manager = (RateManager) this.target;
      int count = manager.prefs.getInt("GOOGLE_EVENTS_COUNT", 0);
      manager.prefs.edit().putInt("GOOGLE_EVENTS_COUNT", count + 1).apply();
   }

   @Override
   public Object execute() {
      SyncWorker worker = (SyncWorker) this.target;
      // Each active context from the store goes to the listener once, always with code 1.
      for (TransportContext event : worker.dataSource.loadActiveContexts()) {
         worker.listener.onItemProcessed(event, 1);
      }
      return null;
   }

   @Override
   public void run() throws ExporterException {
      // Kind 2 logs completion, 4 clears the retry flag, 6 stops playback, 7 redraws, and any
      // other kind checks the export output.
      switch (this.kind) {
         case 2:
            Logger.tag((String) this.target).log("[7] Complete");
            return;
         case 4:
            {
               BoardsListFragment fragment = (BoardListFragment2) this.target;
               int mode = BoardListFragment2.INITIAL_CURSOR;
               fragment.retryPending = false;
               return;
            }
         case 6:
            ((BaseGameFragment) this.target).playback.stop();
            return;
         case 7:
            ((FrameAnimationFragment) this.target).redraw();
            return;
         default:
            // The export fails when a recursive listing finds three files or fewer: 3 files throws
            // ExporterException, 4 passes.
            if (((File[]) FileUtils2.listFilesRecursive(((ContentExporter) this.target).exportDir).toArray(new File[0])).length <= 3) {
               throw new ExporterException();
            }
            return;
      }
   }

   @Override
   public void accept(Object first, Object second) {
      // Runs for both success and failure: whatever the account or error, it resets the login form
      // before updateUi.
      LoginFragment fragment = (LoginFragment) this.target;
      Account account = (Account) first;
      Throwable error = (Throwable) second;
      // A null token removes every pending callback and message on this handler.
      fragment.handler.removeCallbacksAndMessages(null);
      fragment.popup.dismiss();
      fragment.binding.passwordInput.setEnabled(true);
      fragment.binding.emailInput.setEnabled(true);
      fragment.updateUi();
   }

   @Override
   public void subscribe(SingleEmitter emitter) {
      SandboxClient client = (SandboxClient) this.target;
      // getClass throws NullPointerException early if the client is null.
      client.getClass();
      // The emitter, wrapped in ResultCallbackAdapter, is passed as the callback for
      // requestRestrictedApi.
      client.requestRestrictedApi(new ResultCallbackAdapter(emitter));
   }

   @Override
   public void onRect(int left, int top, int right, int bottom) {
      // The target is a one-element array used as a counter that the caller shares; each reported
      // rectangle adds one to counter[0].
      int[] counter = (int[]) this.target;
      float density = Resources.getSystem().getDisplayMetrics().density;
      counter[0]++;
   }
}
