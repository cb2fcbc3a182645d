/*
 * Sets up the record screen from its arguments. onViewCreated builds a two-column grid whose first
 * row is the record and whose other rows are the paged also-like feed. loadBoard fetches the board
 * from the drawings' store or the boards' store, and onBoardLoaded hands it to the record view.
 * The tool buttons go through share, toggleRecording, closeScreen and publish; each runs its work
 * off the main thread and comes back through the handler or AndroidSchedulers to restore the
 * controls. The handler, disposables and exporter hold all pending work, and onDestroyView cancels
 * it.
 */
package sandbox.art.sandbox.activities.fragments;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.adapters.RecordAdapter;
import app.board.transition.BoardCardHolder;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.ResultCallback;
import app.boards3.GridSpanSizeLookup;
import app.boards3.ProgressAnimator;
import app.boards3.RecordClickListener;
import app.boards3.RecordErrorConsumer;
import app.boards3.RecordResultConsumer;
import app.boards3.ScrollLoadListener;
import app.boards3.WallpaperImageTask;
import app.boards3.WallpaperInstallObserver;
import app.callbacks.MultiActionListener;
import app.images.BoardImage;
import app.ui.BaseFragment;
import app.ui.SnackbarHelper;
import app.video.VideoExporter;
import io.reactivex.Completable;
import io.reactivex.Single;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.boards.BoardLoadTask;
import java.util.UUID;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.utils.BoardRecorder;
import sandbox.art.sandbox.views.LottieButton;
import sandbox.art.sandbox.views.RecordView;

/**
 * The record screen shown over a coloured board: the replay of its colouring, the tools to share
 * it as a video, save it, set it as wallpaper or submit it, and below them the boards the user may
 * also like.
 */
public class RecordFragment extends BaseFragment
        implements RecordAdapter.RecordCallback, RecordAdapter.RecordMarker, RecordView.Listener {

    public static final int MODE = 0;
    public static final int INITIAL_STATE = 0;
    /** The request code the live wallpaper chooser answers under. */
    public static final int REQUEST_CODE = 1001;
    /**
     * Boards per feed request; loadMore asks for page number page at this size.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * What the record screen asks of the activity that hosts it.
     */
    public interface RecordListener {
        void showColoringAfterRecord(String boardId, BoardCardHolder.CardState state, ChannelType channelType);

        void enableHints();

        void disableHints();

        void onCloseRequested();
    }

    /**
     * Background callbacks come back to the main thread through this handler, and onDestroyView
     * removes everything still pending on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the board load, the wallpaper jobs and the submit request, so that onDestroyView can
     * stop their callbacks together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final SnackbarHelper snackbarHelper = new SnackbarHelper();
    /**
     * The same helper as snackbarHelper under a second name.
     */
    public final SnackbarHelper errorNotifier = snackbarHelper;
    /** One helper runs the loading animation of the tool buttons under each of its callers' names. */
    public final ButtonProgress buttonAnimator = new ButtonProgress();
    /**
     * All these names refer to the one instance, so they share its running set.
     */
    public final ButtonProgress buttonController = buttonAnimator;
    public final ButtonProgress recorder = buttonAnimator;
    public final ButtonProgress loadingIndicator = buttonAnimator;
    public final ButtonProgress progressController = buttonAnimator;
    public final ButtonProgress loadingTracker = buttonAnimator;
    /**
     * The key is filled from the BOARD_ID argument in onViewCreated.
     */
    public final RecordKey record = new RecordKey();
    public final RecordFragment accessPolicy = this;
    public final RecordFragment taskQueue = this;

    /**
     * The three binding fields hold one object and stay null until onViewCreated.
     */
    public Binding binding;
    public Binding contentBinding;
    public Binding controlsBinding;
    public RecordAdapter adapter;
    /**
     * The same adapter as adapter.
     */
    public RecordAdapter recordAdapter;
    /**
     * The view holder with the record view and the tool buttons. onDestroyView clears it, and
     * every use checks it for null.
     */
    public RecordAdapter.RecordViewHolder recordHolder;
    public RecordListener listener;
    public AccountRepository accountRepository;
    public BoardsManager recordService;
    public Account account;
    public Board board;
    public ChannelType channelType;
    /**
     * Read from BOARD_USER_CONTENT. It pads the adapter and turns off the also-like feed.
     */
    public boolean personalMode;
    /**
     * While true, onBoardLoaded hides the placeholder and starts the replay at once.
     */
    public boolean autoPlay = true;
    public boolean started;
    public boolean pendingScroll;
    /**
     * True while a video export runs; share ignores taps while it is set, so a second export can't
     * start.
     */
    public boolean recording;
    /**
     * Allows one feed request at a time.
     */
    public boolean loadingMore;
    /**
     * Taken from the last page loaded; loadMore stops once it is false.
     */
    public boolean hasMore = true;
    /**
     * The next feed page to ask for. It starts at 0 and goes up only after a page arrives.
     */
    public int page;
    public View previewView;
    /**
     * Non-null from the moment publish subscribes until the request fails, so a board is submitted
     * at most once while the view lives.
     */
    public Disposable submitRequest;
    public Object wallpaperWork;
    public ProgressAnimator progressAnimator;
    public VideoExporter exporter;
    /**
     * The exported video; later shares reuse it for as long as the file exists.
     */
    public File videoFile;
    /**
     * The gallery copy made by the latest shareFile.
     */
    public File savedFile;

    public static RecordFragment newInstance(String boardId, boolean personal, boolean animated, Bitmap placeholder,
                                             ChannelType channelType) {
        // The bundle keys are the ones onViewCreated reads back.
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BOARD_ID", boardId);
        bundle.putBoolean("BOARD_USER_CONTENT", personal);
        bundle.putBoolean("ANIMATED_BOARD", animated);
        bundle.putParcelable("PLACEHOLDER_IMAGE", placeholder);
        bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /* ========== the tool buttons ========== */

    public static void handleClick(RecordFragment fragment, View view) {
        // The three static handlers differ only in the target: INSTAGRAM here, DEFAULT in
        // onControlClicked and GALLERY in onOverlayClick.
        fragment.share(view, CongratulationsActivity.SHARE_TARGET.INSTAGRAM);
    }

    public static void onControlClicked(RecordFragment fragment, View view) {
        fragment.share(view, CongratulationsActivity.SHARE_TARGET.DEFAULT);
    }

    public static void onOverlayClick(RecordFragment fragment, View view) {
        fragment.share(view, CongratulationsActivity.SHARE_TARGET.GALLERY);
    }

    public void shareToInstagram(View view) {
        share(view, CongratulationsActivity.SHARE_TARGET.INSTAGRAM);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // A disabled view is dimmed to 30% opacity and an enabled one is fully opaque.
            view.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    public static void setControlsEnabled(Binding binding, boolean enabled) {
        // Does nothing without a binding or a holder. Only the enabled state of the buttons
        // changes; their alpha stays as it is.
        if (binding != null && binding.fragment.recordHolder != null) {
            RecordAdapter.RecordViewHolder holder = binding.fragment.recordHolder;
            for (View view : new View[]{holder.defaultButton, holder.instButton, holder.saveButton,
                    holder.wallpaperButton, holder.submitButton, holder.shareButton,
                    holder.personalInstagramButton, holder.personalWallpaperButton}) {
                // Any button the holder doesn't have is skipped.
                if (view != null) {
                    view.setEnabled(enabled);
                }
            }
        }
    }

    public void setControlsEnabled(boolean enabled) {
        setControlsEnabled(binding, enabled);
    }

    public void setButtonsEnabled(boolean enabled) {
        setControlsEnabled(binding, enabled);
    }

    /** Runs once a share or save has ended: the tools come back. */
    public void setProgressVisible(boolean done) {
        // The argument is passed on as the enabled state, so true brings the tools back.
        setControlsEnabled(done);
    }

    public void updateControls(boolean enabled) {
        setControlsEnabled(enabled);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // The controls stay disabled for exactly as long as recording is true.
        setControlsEnabled(!recording);
    }

    public Binding getBinding() {
        return binding;
    }

    public View getSubmitView() {
        return recordHolder != null ? recordHolder.submitButton : null;
    }

    /* ========== lifecycle ========== */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host implements RecordListener; otherwise it stays null and every
        // listener call below is skipped.
        if (context instanceof RecordListener) {
            listener = (RecordListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no later callback reaches a detached activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments read as an empty bundle, so personalMode is false and channelType and
        // the key are null.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        personalMode = arguments.getBoolean("BOARD_USER_CONTENT", false);
        channelType = (ChannelType) arguments.getSerializable("USER_EVENT_CHANNEL_TYPE");
        record.key = arguments.getString("BOARD_ID");
        accountRepository = AppServices.getAssetStore(requireContext());
        recordService = AppServices.getRawStore(requireContext());

        binding = new Binding(this, view);
        contentBinding = binding;
        controlsBinding = binding;
        previewView = view;

        adapter = new RecordAdapter();
        recordAdapter = adapter;
        adapter.hasHeader = true;
        // Padding is on only for personal boards.
        adapter.hasPadding = personalMode;
        adapter.callback = this;
        adapter.alsoLikeListener = this;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, 2));
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollLoadListener(this));
        binding.moreHint.setOnClickListener(new RecordClickListener(this, 1));
        // A personal board shows no also-like list: the hint stays hidden, no feed is loaded, and
        // loadMore refuses in personal mode as well.
        if (!personalMode) {
            binding.moreHint.setVisibility(View.VISIBLE);
            loadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // Hints are off while this screen is resumed and come back in onPause.
            listener.disableHints();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.enableHints();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still in flight is cancelled below and may be sent again; a finished one stays.
        if (submitRequest != null && !submitRequest.isDisposed()) {
            submitRequest = null;
        }
        // clear disposes every job but leaves the composite usable, so a recreated view can add
        // new jobs.
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        if (exporter != null) {
            // The export is stopped and recording reset so that a new view can share again;
            // videoFile is kept.
            exporter.cancel();
            exporter = null;
            recording = false;
        }
        // The holder's views belonged to the destroyed view.
        recordHolder = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The live wallpaper chooser closes the record screen once a wallpaper was set.
        if (requestCode == REQUEST_CODE && resultCode == -1) {
            // A resultCode of -1 is Activity.RESULT_OK; a cancelled chooser leaves the screen
            // open.
            new WallpaperInstallObserver(this).run();
        }
    }

    /* ========== loading ========== */

    /** Personal boards are read through the account first: their owner's name titles the record. */
    public void enqueue(ResultCallback step) {
        accountRepository.requestAccount(step);
    }

    public void onAccountLoaded(String boardId) {
        loadBoard(boardId);
    }

    /**
     * A drawing comes from the drawings' store with its encoded animation, once the encoding that
     * the drawing screen started ("ANIMATION_WORKER_ID") has ended; other boards, and a personal
     * board the drawings' store doesn't hold, from the boards' store.
     */
    public void loadBoard(String boardId) {
        // Set before any wait, so it is true even while the encoding is still running.
        started = true;
        String workerId = getArguments() != null ? getArguments().getString("ANIMATION_WORKER_ID") : null;
        if (workerId != null) {
            LiveData<WorkInfo> work = WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(UUID.fromString(workerId));
            // The observer is bound to the view's lifecycle, so the wait ends when the view is
            // destroyed.
            work.observe(getViewLifecycleOwner(), info -> {
                // isFinished covers succeeded, failed and cancelled work alike. The argument is
                // removed so that the recursive call loads from the store instead of observing the
                // same work again.
                if (info != null && info.getState().isFinished()) {
                    work.removeObservers(getViewLifecycleOwner());
                    getArguments().remove("ANIMATION_WORKER_ID");
                    loadBoard(boardId);
                }
            });
            return;
        }
        // The drawings' store is used only for a personal board whose directory exists in its
        // cache.
        boolean drawing = personalMode && recordService.cache.boardDir(boardId).exists();
        // Loaded on an io thread. The first consumer takes the board and the second takes the
        // error, both on the main thread.
        disposables.add((drawing ? Single.fromCallable(new BoardLoadTask(boardId, 1, recordService)).map(loaded -> (Board) loaded)
                : AppServices.getBoardsRepository(requireContext()).getBoard(boardId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RecordErrorConsumer(this, 1), new RecordErrorConsumer(this, 0)));
    }

    public void onBoardLoaded(Board board) {
        this.board = board;
        // The progress view is hidden even when there is no holder to draw into.
        if (binding != null) {
            binding.progressView.setVisibility(View.GONE);
        }
        // Without a holder, the board is only stored; the tool actions can still use it.
        if (recordHolder == null) {
            return;
        }
        // The binding's recordView points at the holder's view from now on.
        binding.recordView = recordHolder.recordView;
        if (board.getCopyright() != null) {
            recordHolder.copyrightText.setText(board.getCopyright().getName());
        }
        recordHolder.recordView.setBoard(board);
        // When autoPlay is false, the placeholder stays up and the replay does not start.
        if (autoPlay) {
            recordHolder.placeholderImage.setVisibility(View.GONE);
            recordHolder.recordView.play();
        }
    }

    @Override
    public void onReplayFinished() {
        // The stars appear only after the replay ends, and only if the holder has them.
        if (recordHolder != null && recordHolder.glitterStars != null) {
            recordHolder.glitterStars.setVisibility(View.VISIBLE);
        }
    }

    /** The next page of boards for the "also like" list below the record. */
    public void loadMore() {
        if (loadingMore || !hasMore || personalMode) {
            return;
        }
        loadingMore = true;
        AppServices.getBoardsRepository(requireContext()).loadFeed(null, PAGE_SIZE, page, false, null,
                (error, result) -> handler.post(() -> {
                    loadingMore = false;
                    // With the view gone, the page is dropped and page is not advanced, so the
                    // same page is asked for next time.
                    if (getView() == null) {
                        return;
                    }
                    if (error != null || result == null) {
                        // An empty answer is passed to the error consumer as an IOException.
                        new RecordResultConsumer(this, 2).accept(error != null ? error : new IOException("no boards"));
                        return;
                    }
                    BoardRepository boards = (BoardRepository) result;
                    // The page counter moves only after a successful page.
                    page++;
                    hasMore = boards.hasMore();
                    // Pages are appended when the adapter already has a list; otherwise the page
                    // goes to RecordResultConsumer.
                    if (adapter.boards != null && adapter.boards.boards != null) {
                        adapter.boards.boards.addAll(boards.boards);
                        adapter.notifyDataSetChanged();
                    } else {
                        new RecordResultConsumer(this, 1).accept(boards);
                    }
                }));
    }

    public void scrollToBoards() {
        pendingScroll = false;
        if (binding != null) {
            // Position 1 is the first board after the record's row.
            binding.recyclerView.smoothScrollToPosition(1);
        }
    }

    public void openBoard(int position) {
        // Adapter positions count the record's row, so position 3 opens board index 2.
        Board selected = adapter.getBoard(position - 1);
        if (selected != null && listener != null) {
            // No card state is passed, and the channel marks the board as opened from the
            // also-like list.
            listener.showColoringAfterRecord(selected.getId(), null, ChannelType.ALSO_LIKE_RECORD);
        }
    }

    public boolean allowsPaidBoards() {
        // Without a loaded account, paid boards are not allowed.
        return account != null && account.isSubscriptionActive();
    }

    /* ========== share, save and wallpaper ========== */

    /** The recorded colouring of the board, in the order it was coloured. */
    public ArrayList<BoardRecorder.RecordedPoint> readRecordedPoints() throws Exception {
        // A board with no stored record decodes an empty action array.
        Record stored = AppServices.getDefaultRecordStore(requireContext()).readRecord(board.getId());
        return BoardRecorder.decode(stored != null ? stored.getActions() : new long[0]);
    }

    /**
     * Exports the record as a video the first time, then hands the video to the target.
     */
    public void share(View view, CongratulationsActivity.SHARE_TARGET target) {
        if (board == null || recording) {
            return;
        }
        // The video is exported once and shared again from the same file afterwards.
        if (videoFile != null && videoFile.exists()) {
            shareFile(target, videoFile);
            return;
        }
        setRecording(true);
        // Only a LottieButton animates; for any other view the button is null and the animator
        // skips the animation.
        LottieButton button = view instanceof LottieButton ? (LottieButton) view : null;
        buttonAnimator.play(button);
        exporter = new VideoExporter();
        // The export ends on another thread and is posted back here. If the fragment is no longer
        // added, the video is still kept for the next share.
        exporter.listener = file -> handler.post(() -> {
            setRecording(false);
            buttonAnimator.reset(button);
            videoFile = file;
            if (isAdded()) {
                shareFile(target, file);
            }
        });
        try {
            exporter.startRecording(readRecordedPoints(), board, null, requireActivity());
        } catch (Exception e) {
            exporter = null;
            setRecording(false);
            buttonAnimator.reset(button);
            showError(getString(R.string.default_error_text));
        }
    }

    public void shareFile(CongratulationsActivity.SHARE_TARGET target, File file) {
        Context context = requireContext();
        // Every target first copies the video to the gallery; a null return means the copy failed.
        File gallery = CongratulationsActivity.saveToGallery(context, file);
        if (gallery == null) {
            showError(getString(R.string.default_error_text));
            return;
        }
        savedFile = gallery;
        if (target == CongratulationsActivity.SHARE_TARGET.GALLERY) {
            // The gallery target only scans the copy and confirms with a toast; no share intent is
            // sent.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(gallery)));
            Toast.makeText(context, R.string.sharing_video_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        // Other targets wait for the scan to get a content uri and fall back to a file uri if the
        // scan gives none.
        MediaScannerConnection.scanFile(context, new String[]{gallery.getAbsolutePath()}, new String[]{"video/mp4"},
                (path, uri) -> handler.post(() -> {
                    if (isAdded()) {
                        startActivity(CongratulationsActivity.shareIntent(context, target, uri != null ? uri : Uri.fromFile(gallery)));
                    }
                }));
    }

    /** The common wallpaper button: the finished board becomes the home screen's wallpaper. */
    public void toggleRecording() {
        // The wallpaper is drawn from the preview mask, so without one there is nothing to set.
        if (board == null || board.getPreviewUserMask() == null) {
            showError(getString(R.string.default_error_text));
            return;
        }
        // The controls stay disabled while the wallpaper is written; the error path below enables
        // them again.
        setControlsEnabled(false);
        BoardImage image = new BoardImage(board, board.getPreviewUserMask(), Color.WHITE);
        WallpaperInstallObserver observer = new WallpaperInstallObserver(this);
        // the task returns null once the wallpaper is set, so it runs as a Completable
        disposables.add(Completable.fromCallable(new WallpaperImageTask(this, WallpaperManager.getInstance(requireContext()), image))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer::run, error -> {
                    setControlsEnabled(true);
                    new RecordResultConsumer(this, 2).accept(error);
                }));
    }

    /**
     * The personal wallpaper button: the board's animation, or its picture, is kept as the live
     * wallpaper's file and the live wallpaper chooser opens.
     */
    public void closeScreen() {
        if (board == null) {
            return;
        }
        // The application context keeps the background job from holding the activity.
        Context context = requireContext().getApplicationContext();
        File wallpaper = new File(context.getFilesDir(), "wallpaper");
        // The job uses the board as it was at the tap, even if the field changes meanwhile.
        Board shown = board;
        disposables.add(Single.fromCallable(() -> {
                    try (FileOutputStream out = new FileOutputStream(wallpaper)) {
                        if (shown.getAnimationData() != null) {
                            out.write(shown.getAnimationData());
                        } else {
                            // Without animation data, the preview mask is written as a PNG at full
                            // quality.
                            shown.getPreviewUserMask().compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                    // The file's path is stored under wallpaper_path in the Settings preferences.
                    context.getSharedPreferences("Settings", 0).edit()
                            .putString("wallpaper_path", wallpaper.getAbsolutePath()).apply();
                    return wallpaper;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RecordResultConsumer(this, 0), new RecordResultConsumer(this, 2)));
    }

    public void showWallpaperChooserError() {
        showError(getString(R.string.default_error_text));
    }

    /* ========== submit ========== */

    public void startRecording() {
        publish();
    }

    /** Sends the board to the community; the answer is told in a snackbar. */
    public void publish() {
        if (board == null || submitRequest != null) {
            return;
        }
        if (recordHolder != null) {
            // The submit row is dimmed while the request is in flight.
            recordHolder.submitLayout.setAlpha(0.3f);
        }
        setViewEnabled(getSubmitView(), false);
        submitRequest = recordService.uploadBoardFile(null, board)
                .subscribe(result -> new MultiActionListener(this, 3).accept(result), error -> {
                    submitRequest = null;
                    if (recordHolder != null) {
                        recordHolder.submitLayout.setAlpha(1.0f);
                    }
                    setViewEnabled(getSubmitView(), true);
                    showError(getString(R.string.default_error_text));
                });
        // Added to disposables so that onDestroyView disposes it with the other jobs.
        disposables.add(submitRequest);
    }

    /* ========== leaving ========== */

    public void close() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    public void showError(String message) {
        // Without a view, the message is dropped.
        if (getView() != null) {
            errorNotifier.showMessage(getView(), message);
        }
    }

    /**
     * The views of the record screen. Its callers reach them as the screen's binding, its content
     * binding and its controls binding; one holder serves all three.
     */
    public static final class Binding {
        public final RecordFragment fragment;
        public final RecyclerView recyclerView;
        public final View moreHint;
        public final LottieButton actionButton;
        public final LottieButton shareButton;
        public final View progressView;
        /**
         * Set by onBoardLoaded from the holder.
         */
        public RecordView recordView;

        public Binding(RecordFragment fragment, View root) {
            this.fragment = fragment;
            recyclerView = root.findViewById(R.id.record_recycler_view);
            moreHint = root.findViewById(R.id.more_hint);
            actionButton = root.findViewById(R.id.action_button);
            progressView = root.findViewById(R.id.progress_view);
            // The share button is the same view as the action button.
            shareButton = actionButton;
        }
    }

    /** The key of the record being shared, the board id. */
    public static final class RecordKey {
        public String key;
    }

    /**
     * The loading animation of a tool button: it loops while the job runs and stops when it ends;
     * the keys of the jobs running show the progress view.
     */
    public final class ButtonProgress {
        /**
         * Keys go in through String.valueOf, so a null key is stored as "null".
         */
        public final Set<String> running = new HashSet<>();

        public void play(LottieButton button) {
            // Starting an animation also disables all controls. reset does not enable them again;
            // callers do that, as through setRecording(false).
            setControlsEnabled(false);
            if (button != null) {
                button.setRepeatCount(LottieDrawable.INFINITE);
                button.playAnimation();
            }
        }

        public void showLoading(LottieButton button) {
            play(button);
        }

        public void reset(LottieButton button) {
            if (button != null) {
                button.cancelAnimation();
                // Progress 0 returns the button to its first frame.
                button.setProgress(0f);
            }
        }

        public void start(LottieButton button) {
            reset(button);
        }

        public void update(LottieButton button) {
            reset(button);
        }

        public void show(View progressView) {
            progressView.setVisibility(View.VISIBLE);
        }

        public void begin(String key) {
            // A key begun twice is held once, so one end removes it.
            running.add(String.valueOf(key));
            if (binding != null) {
                binding.progressView.setVisibility(View.VISIBLE);
            }
        }

        public void end(String key) {
            running.remove(String.valueOf(key));
            // The progress view is hidden only when no job key is left.
            if (binding != null && running.isEmpty()) {
                binding.progressView.setVisibility(View.GONE);
            }
        }
    }
}
