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
import app.boardlist.BoardsFeedFragment;
import app.boards3.BoardsListFragment;
import app.boards3.ColoredBoardsFragment;
import app.boards3.LoadBoardsRunnable;
import app.boards.FeatureFlags;
import app.boards.ResultCallback;
import app.bootstrap.App;
import io.reactivex.disposables.Disposable;
import app.render.BoardRenderer;
import app.sandbox.boards.CachedBoardPreview;
import app.sandbox.client.ResultCallbackAdapter;
import app.sandbox.client.SandboxClient;
import app.sync2.CollectionStore;
import app.ui.FileUtils;
import app.ui.InterstitialAdsManager;
import auth.LoginFragment;
import cloud.CloudSyncFragment;
import completion.CompletedTask;
import completion.CompletionListener;
import config.CollectionConfig;
import converters.BoardMapper;
import core.PlatformApp;
import com.google.android.datatransport.runtime.TransportContext;
import app.functions.ActionTask;
import app.functions.BiConsumerCallback;
import app.functions.Consumer;
import app.functions.PurchaseCallback;
import logging.Logger;
import messaging.SyncScheduler;
import metrics.Dimensions;
import reactive.ConsumerCallback;
import reactive.Emitter;
import scheduling.TaskRunner;
import threads.IoScheduler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.BitmapHunter;
import com.squareup.picasso.GetAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Utils;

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
 * Single callback object for many interfaces. The kind field picks the branch inside each
 * switching method, and target is cast to the type that branch expects. A kind paired with the
 * wrong target therefore fails with ClassCastException only when the callback fires. Methods
 * without a switch ignore kind.
 */
public final class TaskCallback implements TaskRunner.Job, OnSuccessListener, Consumer, ResultCallback, BiConsumerCallback, ConsumerCallback, ActionTask, BoardRenderer.RectConsumer, CompletionListener, PurchaseCallback {
   public final int kind;
   public final Object target;

   public TaskCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onResult(Throwable error, Object result) {
      switch (this.kind) {
         case 3:
            {
               ColoredBoardsFragment fragment = (ColoredBoardsFragment) this.target;
               BoardRepository page = (BoardRepository) result;
               int mode = ColoredBoardsFragment.MODE;
               // A detached fragment has no activity, so the loaded page and any error are dropped
               // rather than posted to the UI thread.
               if (fragment.getActivity() != null) {
                  fragment.getActivity().runOnUiThread(new LoadBoardsRunnable(error, fragment, page));
               }
               return;
            }
         default:
            {
               CloudSyncFragment fragment = (CloudSyncFragment) this.target;
               List boardIds = (List) result;
               // A null list with no error keeps the previous snapshot but still runs
               // applyPending.
               if (error == null) {
                  if (boardIds != null) {
                     // Clear and addAll happen under the snapshot's own lock, so readers holding
                     // that lock never see a half-filled list.
                     synchronized (fragment.cloudBoardIdsSnapshot) {
                        fragment.cloudBoardIdsSnapshot.clear();
                        fragment.cloudBoardIdsSnapshot.addAll(boardIds);
                     }
                  }
                  fragment.applyPending();
               } else {
                  Logger.DEFAULT.error("Can't merge board indexes because of error", new Object[]{error});
                  Crashes.B(error);
               }
               return;
            }
      }
   }

   @Override
   public void accept(Object value) throws IOException {
      switch (this.kind) {
         case 0:
            {
               CongratulationsActivity activity = (CongratulationsActivity) this.target;
               Disposable disposable = (Disposable) value;
               // The subscription value is unused; only the board load is started.
               activity.loader.start(activity.board.id);
               return;
            }
         case 1:
            {
               File savedFile = (File) this.target;
               File file = (File) value;
               int mode = RecordFragment.MODE;
               SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("Settings", 0);
               // Stores the path of the target file, not of the file passed in as value.
               String absolutePath = savedFile.getAbsolutePath();
               sharedPreferences.edit().putString("wallpaper_path", absolutePath).apply();
               WallpaperManager.getInstance(App.getContext()).clear();
               return;
            }
         case 2:
            {
               ColoringBoardFragment fragment = (ColoringBoardFragment) this.target;
               Throwable error = (Throwable) value;
               fragment.presetRepository.setActive(false);
               fragment.viewModel.setSoundIconState(SoundIconState.DISABLED);
               fragment.viewModel.sound.set(null);
               // Sound state is reset either way, but the message is shown only while the fragment
               // is not paused.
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
               // After a load error the strip is rebuilt with one frame holding the board content,
               // so it is never left empty.
               adapter.frameIndex = new AnimatedFrameIndex();
               adapter.reset();
               AnimatedFrame frame = new AnimatedFrame();
               frame.setContent(fragment.board.getContent());
               fragment.framesAdapter.addFrame(frame);
               fragment.refreshFrames();
               Logger.report(error);
               return;
            }
         case 4:
            {
               ColoringBoardFragment fragment = (BoardDetailFragment) this.target;
               Account account = (Account) value;
               // A paid, unstarted board is locked for an account without an active subscription.
               // The feature flag decides whether that sets putPixelMode or isSoundLoading.
               if (!fragment.putPixelMode && fragment.board.isPaid() && !account.isSubscriptionActive() && !fragment.board.getStat().isStarted()) {
                  if (FeatureFlags.from(App.getContext()).isEnabled()) {
                     fragment.putPixelMode = true;
                  } else {
                     fragment.isSoundLoading = true;
                  }
               } else {
                  fragment.isSoundLoading = false;
               }
               // Clears putPixelMode once the subscription is active, including when an earlier
               // call set it.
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
               // Without a url the preview keeps its previous value.
               if (item.url != null) {
                  // Loads the preview synchronously; only allowed off the main thread.
                  RequestCreator creator = Picasso.get().load(item.url);
                  long started = System.nanoTime();
                  StringBuilder keyBuilder = Utils.MAIN_THREAD_KEY_BUILDER;
                  if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                     throw new IllegalStateException("Method call should not happen from the main thread.");
                  }
                  Request.Builder data = creator.data;
                  // A request with neither uri nor resource id sets preview to null.
                  if (data.uri != null || data.resourceId != 0) {
                     Request request = creator.createRequest(started);
                     String key = Utils.createKey(request, new StringBuilder());
                     GetAction action = new GetAction(creator.picasso, request, key);
                     Picasso picasso = creator.picasso;
                     // hunt() may throw IOException, which accept passes on to its caller.
                     bitmap = BitmapHunter.forRequest(picasso, picasso.dispatcher, picasso.cache, picasso.stats, action).hunt();
                  }
                  item.preview = bitmap;
               }
               return;
            }
      }
   }

   @Override
   public Object apply(Object value) {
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
               // Blocks the calling thread until the lookup on the IO scheduler finishes.
               return store.boardsRepository.findBoard(boardId).runOn(IoScheduler.INSTANCE).await();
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
               // Throws NullPointerException before the loop when repository is null.
               repository.getClass();
               ArrayList boards = new ArrayList<>();
               for (BoardLiteModel liteModel : response.items) {
                  // A board already known to the repository wins over one built from the lite
                  // model. The order and count of items are kept.
                  Board board = repository.resolve(repository.getBoard(liteModel.getId()));
                  if (board == null) {
                     board = BoardMapper.fromLiteModel(liteModel);
                  }
                  boards.add(board);
               }
               // Cursor and source are passed through unchanged for the next page request.
               return new BoardRepository(boards, response.nextCursor, response.src);
            }
      }
   }

   @Override
   public void onComplete(CompletedTask task) {
      InterstitialAdsManager manager = (InterstitialAdsManager) this.target;
      // A missing key counts as 0, so the first completion stores 1.
      int count = manager.prefs.getInt("GOOGLE_EVENTS_COUNT", 0);
      manager.prefs.edit().putInt("GOOGLE_EVENTS_COUNT", count + 1).apply();
   }

   @Override
   public Object execute() {
      SyncWorker worker = (SyncWorker) this.target;
      // Every stored event is reported with code 1, and nothing is returned.
      for (TransportContext event : worker.dataSource.loadActiveContexts()) {
         worker.listener.onItemProcessed(event, 1);
      }
      return null;
   }

   @Override
   public void onSuccess(Object result) {
      FirebaseMessaging messaging = (FirebaseMessaging) this.target;
      SyncScheduler scheduler = (SyncScheduler) result;
      com.google.firebase.messaging.a_2 store = FirebaseMessaging.k;
      FirebaseMessaging.a_2 autoInit = messaging.g;
      boolean enabled;
      synchronized (autoInit) {
         autoInit.a();
         // An explicit auto-init setting wins. Otherwise the app config value is read under the
         // config's lock.
         Boolean explicitValue = autoInit.c;
         if (explicitValue != null) {
            enabled = explicitValue;
         } else {
            PlatformApp app = messaging.a;
            app.ensureActive();
            CollectionConfig config = app.configStorage.get();
            synchronized (config) {
               enabled = config.enabled;
            }
         }
      }
      // Starts a sync only when enabled and work is queued.
      if (enabled && scheduler.pendingQueue.peek() != null) {
         boolean running;
         // A sync that is already running is not started again.
         synchronized (scheduler) {
            running = scheduler.syncRunning;
         }
         if (!running) {
            // Delay 0 asks for an immediate sync.
            scheduler.scheduleSync(0L);
         }
      }
   }

   @Override
   public void run() throws ExporterException {
      switch (this.kind) {
         case 2:
            Logger.tag((String) this.target).log("[7] Complete");
            return;
         case 4:
            {
               BoardsListFragment fragment = (BoardsFeedFragment) this.target;
               int mode = BoardsFeedFragment.MODE;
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
            // Fails the export when the directory tree, counted recursively, holds three or fewer
            // files.
            if (((File[]) FileUtils.listFilesRecursive(((ContentExporter) this.target).exportDir).toArray(new File[0])).length <= 3) {
               throw new ExporterException();
            }
            return;
      }
   }

   @Override
   public void accept(Object first, Object second) {
      LoginFragment fragment = (LoginFragment) this.target;
      Account account = (Account) first;
      Throwable error = (Throwable) second;
      // Passing null removes every pending callback and message on the handler. The UI is restored
      // whatever the account or error.
      fragment.handler.removeCallbacksAndMessages(null);
      fragment.progressDialog.dismiss();
      fragment.binding.primaryButton.setEnabled(true);
      fragment.binding.secondaryButton.setEnabled(true);
      fragment.updateUi();
   }

   @Override
   public void subscribe(Emitter emitter) {
      SandboxClient client = (SandboxClient) this.target;
      // Throws NullPointerException here when client is null, before anything is enqueued.
      client.getClass();
      client.enqueue(new ResultCallbackAdapter(emitter));
   }

   @Override
   public void onRect(int left, int top, int right, int bottom) {
      // Only the first element counts rectangles. The array needs at least one slot, and the
      // coordinates are ignored.
      int[] counter = (int[]) this.target;
      float density = Dimensions.density;
      counter[0]++;
   }
}
