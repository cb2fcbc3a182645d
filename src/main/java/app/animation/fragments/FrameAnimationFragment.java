/*
 * Runs a frame-by-frame animation editor for one drawing board. The board comes from the BOARD_ID
 * argument, or is a new empty board with a stored or default palette, and its frames then load
 * into a horizontal strip held by framesAdapter. showFrame copies a frame into the board content
 * and preview mask, fading the previous frame in behind blank pixels while not playing. Playback
 * ticks on the main thread until stopPlayback or a pause disposes it. On exit or finish, frame 0
 * becomes the board content again and the board is saved, with finishEditing first recomputing the
 * animation properties.
 */
package app.animation.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.CompleteAction;
import app.adapters.BoardsListAdapter;
import app.adapters.FrameStripAdapter;
import app.ui.animation.AlignmentTranslateUpdater;
import app.zalranix.EndActionListener;
import app.board.transition.BoardCard;
import app.zalranix.ZalraNixView;
import app.zalranix.GameLoopThread;
import app.boards.AnimatedFrameStore;
import app.boards.AppServices;
import app.boards.BoardLoadTask;
import app.boards.BoardsManager;
import app.boards.CommonPreferences;
import app.boards.PaletteColorListToken;
import app.boards3.BoardsListFragment2;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ClickDispatcher3;
import app.callbacks.ClickDispatcher4;
import app.callbacks.ErrorLoggingConsumer;
import app.callbacks.NavigationClickListener2;
import app.callbacks.ResultConsumer2;
import app.callbacks.ResultConsumer3;
import app.controls.BoardController;
import app.core.ConsumerAdapter;
import app.core.ErrorConsumer;
import app.core.UiTaskRunnable;
import app.boardfactory.BoardFactory;
import app.palette.AnimatorDispatcher;
import app.palette.PaletteSwatch;
import app.palette.FramesPanel;
import app.palette.PaletteController;
import app.palette.PanelAnimatorListener;
import app.sandbox.boards.AnimatedBoardEditor;
import app.sandbox.boards.FrameNavigator;
import app.scene.FloatPoint;
import app.scene.SceneState;
import app.suppliers.CompletableSupplier;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;
import app.tasks.TaskFunction;

import com.google.gson.JsonParseException;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.completable.CompletableDoFinally;
import io.reactivex.internal.operators.observable.ObservableInterval;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.bootstrap.App;

import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.managers.ExtraSpaceLinearLayoutManager;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.SingleSubscribeProxy;
import io.reactivex.internal.functions.Functions;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import com.facebook.drawee.interfaces.DraweeController;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.Subscribe;
import timber.log.Timber;

/**
 * The fields below are shared state between the strip callbacks, playback, the header and eraser
 * panels, and the save paths. Most view fields are filled in onCreateView and set back to null in
 * onDestroyView, so the methods that touch them only work between those two calls.
 */
public class FrameAnimationFragment extends BaseGameFragment implements FrameStripAdapter.FrameSelectionListener, EditFrameDialog.FrameEditCallback, DragCallback.ItemVisibilityFilter {
	/**
	 * Zero, used as View.VISIBLE in setVisibility calls, as frame index 0, as the child index for
	 * the inserted game layout and as the setPixels offsets.
	 */
	public static final int INITIAL_FLAG = 0;

	public ImageButton alignmentButton;
	public RelativeLayout controlsLayout;
	public LinearLayout animationLayout;
	public ConstraintLayout framesLayout;
	public RecyclerView framesRecyclerView;
	public FrameStripAdapter framesAdapter;
	public RelativeLayout headerLayout;
	public TextView titleView;
	public ImageButton playButton;
	public ImageButton frameButton;
	public ImageView headerArrow;
	public AlignmentImageView alignmentImageView;
	public ConstraintLayout alignmentLayout;
	public View alignmentOverlay;
	public Button alignmentSaveButton;
	public Button alignmentCancelButton;
	public RelativeLayout eraserLayout;
	public View eraserShapeView;

	/**
	 * Each animator is kept so that a new toggle, or onDestroyView, can cancel the one still
	 * running.
	 */
	public ValueAnimator headerAnimator;
	public ValueAnimator alignmentAnimator;
	/**
	 * Holds the state the header is heading to: toggleHeader flips it as soon as the animation
	 * starts, not when it ends.
	 */
	public boolean headerExpanded;

	public FramesPanel eraserPanel;

	public AnimatedFrameStore animationRepository;
	public BoardsManager boardRepository;
    public FrameNavigator frameNavigator;

	public UUID sessionId;
	/**
	 * Set by content or palette edits and by a change of the ANIMATION property; prepareExit and
	 * finishEditing read it to mark the animation outdated and to force a save and setup.
	 */
	public boolean animationChanged;
	/**
	 * Set when the frame load is subscribed, so a second onGameViewReady only redisplays frames
	 * instead of loading them again.
	 */
	public boolean framesLoaded;

	/**
	 * Both are non-null only while the strip is in drag mode; finishDragMode disposes the
	 * callback's pending save and sets both back to null.
	 */
	public ItemTouchHelper itemTouchHelper;
	public DragCallback dragCallback;

	/**
	 * The observer of the 16 ms playback ticks; stopPlayback disposes it, and it is also disposed
	 * on ON_PAUSE.
	 */
	public Disposable playbackSubscription;
	public Disposable animationSubscription;

	public boolean isPlaying;
	/**
	 * Time stamp in milliseconds, reset when playback starts and each time changeFrame shows a new
	 * frame.
	 */
	public long lastFrameTime;

	/**
	 * Strip position to restore when drag mode ends; -1 means none is recorded, and finishDragMode
	 * then uses the selected position.
	 */
	public int pendingFrameIndex = -1;

	/**
	 * The animators, the frame event stream and pending per-holder loads are stopped before the
	 * views are released and the fields set to null, so no callback touches a released view.
	 */
	@Override
	public final void onDestroyView() {
		if (headerAnimator != null && headerAnimator.isRunning()) {
			headerAnimator.cancel();
		}
		if (alignmentAnimator != null && alignmentAnimator.isRunning()) {
			alignmentAnimator.cancel();
		}
		// Every bound frame holder has its view animations and any pending load observer
		// cancelled, so no load result or animation end reaches a holder whose views are gone.
		FrameStripAdapter adapter = framesAdapter;
		adapter.frameAddedSubject.onComplete();
		for (RecyclerView.ViewHolder boundHolder : adapter.boundHolders) { FrameStripAdapter.FrameViewHolder holder = (FrameStripAdapter.FrameViewHolder) boundHolder;
			holder.contentLayout.animate().cancel();
			holder.movingIcon.animate().cancel();
			ConsumerSingleObserver observer = holder.loadObserver;
			if (observer != null && !observer.isDisposed()) {
				observer.dispose();
			}
		}
		// The adapter keeps no holder references past this point.
		adapter.boundHolders.clear();

		// The base class tears down first and clearViews runs after it, and only then are this
		// class's own view fields cleared.
		super.onDestroyView();
		super.clearViews();

		alignmentButton = null;
		controlsLayout = null;
		animationLayout = null;
		framesLayout = null;
		framesRecyclerView = null;
		headerLayout = null;
		titleView = null;
		playButton = null;
		headerArrow = null;
		frameButton = null;
		alignmentImageView = null;
		alignmentLayout = null;
		alignmentOverlay = null;
		alignmentSaveButton = null;
		alignmentCancelButton = null;
		eraserLayout = null;
		eraserShapeView = null;
	}

	@Override
	public final void initRepositories() {
		super.initRepositories();

		// Both stores are taken from the application context rather than the fragment's, so they
		// do not hold the activity.
		boardRepository = AppServices.getRawStore(App.getContext());
		boardDataSource = AppServices.getUserRecordStore(App.getContext());
	}

	@Override
	public final void setupEraser() {
		super.setupEraser();

		// A swatch is built over the eraser layout and its shape view and becomes the controller's
		// swatch holder; its fill colour comes from a colour resource, and update() has to run
		// after the colour is set for the new colour to show.
		PaletteController controller = paletteController;
		PaletteSwatch eraserShape = new PaletteSwatch(controller.context, eraserLayout, eraserShapeView);
		controller.paletteSwatchHolder = eraserShape;
		eraserShape.fillColor = ContextCompat.getColor(controller.context, R.color.palette_eraser_color);
		eraserShape.update();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The game layout is inserted at child index 0 of the root container, so it is drawn
		// first, beneath every other child.
		View view = inflater.inflate(R.layout.fragment_free_drawing, container, false);
		RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.root_container);
		View contentLayout = getLayoutInflater().inflate(R.layout.game_layout_user, null);
		containerLayout.addView(contentLayout, INITIAL_FLAG);
		// bindViews runs after the insertion, so the base class can find views that sit in the
		// inserted game layout.
		super.bindViews(view);

		alignmentButton = (ImageButton) view.findViewById(R.id.alignment_button);
		controlsLayout = (RelativeLayout) view.findViewById(R.id.controls);
		framesLayout = (ConstraintLayout) view.findViewById(R.id.frames_layout);
		framesRecyclerView = (RecyclerView) view.findViewById(R.id.anim_frames);
		headerLayout = (RelativeLayout) view.findViewById(R.id.animation_header);
		playButton = (ImageButton) view.findViewById(R.id.play_button);
		headerArrow = (ImageView) view.findViewById(R.id.header_arrow);
		titleView = (TextView) view.findViewById(R.id.animation_title);
		animationLayout = (LinearLayout) view.findViewById(R.id.animation_layout);
		frameButton = (ImageButton) view.findViewById(R.id.frame_button);
		alignmentCancelButton = (Button) view.findViewById(R.id.alignment_cancel);
		alignmentSaveButton = (Button) view.findViewById(R.id.alignment_save);
		alignmentImageView = (AlignmentImageView) view.findViewById(R.id.alignment_image);
		alignmentOverlay = view.findViewById(R.id.alignment_overlay);
		alignmentLayout = (ConstraintLayout) view.findViewById(R.id.alignment_layout);
		eraserLayout = (RelativeLayout) view.findViewById(R.id.eraser_layout);
		eraserShapeView = view.findViewById(R.id.eraser_view_shape);

		// Each click target gets a listener object built with this fragment and an integer
		// argument.
		view.findViewById(R.id.to_record_button).setOnClickListener(new NavigationClickListener2(this, 4));
		view.findViewById(R.id.alignment_button).setOnClickListener(new ClickDispatcher3(this, 5));
		view.findViewById(R.id.alignment_save).setOnClickListener(new ClickDispatcher4(this, 7));
		view.findViewById(R.id.alignment_cancel).setOnClickListener(new ClickDispatcher(this, 4));
		view.findViewById(R.id.play_button).setOnClickListener(new ClickDispatcher2(this, 4));
		view.findViewById(R.id.animation_header).setOnClickListener(new sandbox.art.sandbox.activities.ClickDispatcher(this, 6));
		view.findViewById(R.id.animation_overlay).setOnClickListener(new sandbox.art.sandbox.activities.OptionClickListener(this, 1));
		view.findViewById(R.id.frame_button).setOnClickListener(new sandbox.art.sandbox.activities.TapActionListener(this, 4));

		// The frame store is set here, before onViewCreated and onGameViewReady, which hands it to
		// the strip adapter.
		animationRepository = AppServices.getSyncStore(App.getContext());

		return view;
	}

	@SuppressLint({"CheckResult", "AutoDispose"})
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupPaletteController();

		// With a boards list behind this screen and arguments present, the card transition and
		// game setup run together; mergeArray completes only once both have completed, and the
		// observer is kept in pendingObserver.
		if (boardsLoader != null && getArguments() != null) {
			String boardId = getArguments().getString("BOARD_ID");

			BoardCard card = new BoardCard(view, boardId, boardsLoader, 46);
			previewHelper = card;

			Completable c = Completable.mergeArray(card.createDelayedTransition(), initGame());

			CallbackCompletableObserver observer = new CallbackCompletableObserver(new ResultConsumer2(this, 7), new TaskCallback(this, 7));

			c.subscribe(observer);

			pendingObserver = observer;
		} else {
			// With no card transition, the panels are made fully opaque straight away and the game
			// is shown at once.
			animationLayout.setAlpha(1.0f);
			slidingLayout.setAlpha(1.0f);
			controlsLayout.setAlpha(1.0f);

			showGameImmediately();
		}

		((SimpleItemAnimator) framesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		getContext();
		ExtraSpaceLinearLayoutManager layoutManager = new ExtraSpaceLinearLayoutManager();
		// The layout manager lays out extra space five times the hint width; for example, a 60 px
		// dimension gives 300 px.
		layoutManager.extraSpace = (int) (getContext().getResources().getDimension(R.dimen.hint_layout_width) * 5.0F);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		framesRecyclerView.setLayoutManager(layoutManager);
		framesRecyclerView.setHasFixedSize(true);

		framesAdapter = new FrameStripAdapter(getContext());

		framesRecyclerView.setAdapter(framesAdapter);

		// The navigator is built after the adapter and the board data source exist, since it takes
		// both.
		frameNavigator = new FrameNavigator(framesAdapter, boardDataSource);
	}

	@Override
	public final void updateLayoutSize() {
		// The game view is sized to the game width and to the root height minus the sliding panel
		// and the header; for example, 1920 - 400 - 120 = 1400 px. Nothing changes while the view
		// has no layout params.
		int glWidth = getGameWidth();
		int glHeight = rootLayout.getHeight() - slidingLayout.getPanelHeight() - headerLayout.getHeight();
		View view = gameView;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = glWidth;
			layoutParams.height = glHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	@Override
	public final void setupPaletteController() {
		super.setupPaletteController();

		// Uses the same offset value, 46, that onViewCreated passes to the BoardCard.
		paletteController.headerOffset = 46;
		updatePaletteLayout();
	}

	@Override
	public final Completable prepareExit() {
		// With no preview helper or no board there is nothing to animate back to, so the exit
		// finishes at once.
		if (previewHelper == null || board == null) {
			return Completable.complete();
		}

		if (boardsLoader instanceof BoardsListFragment2) {
			BoardsListFragment2 boardsList = (BoardsListFragment2) boardsLoader;
			String boardId = board.getId();
			// Taken before frame 0 is applied and before the flags change: the list cell replays
			// its animation only when there are several frames and none of them were edited.
			boolean hasAnimation = hasMultipleFrames() && !animationChanged;

			// The list cell's animated preview is hidden and its animatable stopped, so it does
			// not run under the exit transition.
			BoardsListAdapter.BoardViewHolder holder = boardsList.findViewHolderById(boardId);
			if (holder != null) {
				holder.animationView.animate().cancel();
				holder.animationView.setVisibility(View.GONE);
				DraweeController controller = holder.animationView.getController();
				if (controller != null) {
					final Animatable animatable = controller.getAnimatable();
					if (animatable != null) {
						animatable.stop();
					}
				}
			}

			if (hasAnimation) {
				// Posted 300 ms later on the list's handler, after the transition has had time to
				// run.
				boardsList.handler.postDelayed(new UiTaskRunnable(2, boardsList, boardId), 300L);
			}
		}

		// Frame 0 becomes the board content again before the board is saved.
		if (hasMultipleFrames()) {
			applyFirstFrame();
		}

		if (animationChanged) {
			board.setAnimationOutdated(true);
		}

		if (boardService != null) {
			// The save is started with a null callback, so nothing waits on its result here.
			boardService.save(null);
		}

		// A frame bitmap is passed to the transition only for a personal animated board whose
		// selected frame is past index 0; with frame 0 selected, animationFrame stays null.
		Bitmap animationFrame = null;
		if (board != null && board.isPersonalWithAnimation() && framesAdapter != null) {
			int selectedPosition = framesAdapter.selectedPosition;
			if (selectedPosition > 0) {
				AnimatedFrame frame = framesAdapter.getFrame(selectedPosition);
				if (frame != null) {
					animationFrame = frame.getBitmap(board.getPalette());
				}
			}
		}

		return previewHelper.createPreviewTransition(board, animationFrame);
	}

	/** The palette's picks, the eraser's included, are the colour the board view paints. */
	@Override
	public final void setupColorPicker() {
		paletteController.selector = gameView::selectColor;
	}

	@Override
	public final void onExtraControlsShown() {}

	@Override
	public final void onExtraControlsHidden() {}

	/**
	 * INITIAL_FLAG is 0, which is View.VISIBLE.
	 */
	@Override
	public final void showAnimationHeader() {
		titleView.setVisibility(INITIAL_FLAG);
		headerArrow.setVisibility(INITIAL_FLAG);
	}

	@SuppressLint("CheckResult")
	@Override
	public final void onGameViewReady() {
		super.onGameViewReady();

		// The strip's listener and repository are set on every call, since finishEditing clears
		// them.
		framesAdapter.listener = this;
		framesAdapter.repository = animationRepository;

		// Once the frames have been loaded, the selected frame is shown again, but only when there
		// is more than one frame.
		if (framesLoaded) {
			if (hasMultipleFrames()) {
				showSelectedFrame();
			}
		} else {
			framesAdapter.board = board;

			// Frames are read on the io scheduler and handed back on the main thread; the
			// subscription is disposed at ON_DESTROY.
			BoardLoadTask task = new BoardLoadTask(board.getId(), INITIAL_FLAG, animationRepository);

			Single observable = new SingleFromCallable<>(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

			AutoDisposeConverter scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));

			app.core.TaskDispatcher onSuccess = new app.core.TaskDispatcher(this, 6);
			TaskCallback onError = new TaskCallback(this, 3);

			((SingleSubscribeProxy) observable.as(scope)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));

			// The flag is set when the load is subscribed, not when it succeeds, so a failed load
			// is not started again by this method.
			framesLoaded = true;
		}
	}

	@Override
	public final boolean isItemHidden(BoardsListAdapter.BoardViewHolder holder) {
		// Returns true for every holder.
		return true;
	}

	@Override
	public final void onBoardContentChanged() {
		super.onBoardContentChanged();

		// The edit goes into the selected frame's cell in the strip.
		framesAdapter.updateSelectedContent(board.getContent());

		animationChanged = true;
	}

	@Override
	public final void onPaletteChanged() {
		super.onPaletteChanged();

		// The cast holds because onViewCreated installs the strip's layout manager.
		LinearLayoutManager layoutManager = (LinearLayoutManager) framesRecyclerView.getLayoutManager();

		// The LinkedHashSet keeps insertion order and drops repeats. Indices from the first visible up
		// to, but not including, the last visible are notified first, then every frame, each exactly once.
		Set<Integer> framesToNotify = new LinkedHashSet<>();

		for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.findLastVisibleItemPosition(); i++) {
			framesToNotify.add(i);
		}
		for (int i = 0; i < framesAdapter.getFrameCount(); i++) {
			framesToNotify.add(i);
		}

		for(Integer i : framesToNotify) {
			framesAdapter.notifyItemChanged(i);
		}

		// A palette change alters every frame's colours, so the animation counts as changed.
		animationChanged = true;
	}

	@Override
	public final void createBoardController() {
		// The alignment button is handed to the controller together with the base class's buttons.
		boardController = new BoardController(closePickerButton, toRecordButton, backButton, soundButton, alignmentButton);
	}

	@Override
	public final void updateSlideOffset(float panelOffset) {
		// The visible game height also subtracts the sliding panel's current offset and the frame
		// strip; for example, 1920 - 400 - 200 - 120 - 160 = 1040 px. The width and height go into
		// the scene's scrollOffset, and refresh() applies them.
		int glWidth = getGameWidth();
		int frameSize = framesLayout.getHeight();
		int glHeight = rootLayout.getHeight() - slidingLayout.getPanelHeight() - getPanelOffset(panelOffset) - headerLayout.getHeight() - frameSize;
		ZalraNixView gameController = gameView.getGameController();
		SceneState scene = gameController.state;
		scene.scrollOffset = new FloatPoint(glWidth, glHeight);
		gameController.refresh();
	}

	@Override
	public final void onGameStop() {
		super.onGameStop();
		// The controller is stopped on stop and on pause and started again in onGameStart.
		boardController.stop();
	}

	@SuppressLint("CheckResult")
	@Override
	public final void finishEditing() {
		// Playback is stopped without its 150 ms fades, because the views are about to close.
		if (isPlaying) {
			stopPlayback(true);
		}

		if (board != null) {
			// The properties are brought up to date before the save, so the saved board carries
			// them.
			updateBoardProperties();

			if (boardService != null) {
				// An edited animation forces both a save and a setup, even when the base editor
				// would skip them.
				if (animationChanged) {
					boardService.needsSave = true;
					boardService.needsSetup = true;
				}

				// Keep the first frame as the board content.
				if (hasMultipleFrames()) {
					applyFirstFrame();
				}
				// The save is started before release(), and its callback is built with this
				// fragment.
				boardService.save(new RecordLaunchCallback(this, INITIAL_FLAG));
				boardService.release();
			}
		}

		// The listener and repository are detached so that a late strip callback cannot reach this
		// fragment or the store after the editor is finished.
		if (framesAdapter != null) {
			framesRecyclerView.stopScroll();
			framesAdapter.listener = null;
			framesAdapter.repository = null;
		}

		super.finishEditing();
	}

	@Override
	public final void onGameStart() {
		super.onGameStart();

		boardController.start();
	}

	@Override
	public final void onGamePause() {
		super.onGamePause();
		boardController.stop();
	}

	@Override
	public final void onPostLoad() {
		// The edited board is written through a device single flat-mapped into the save function
		// on the io scheduler, with the result observed on the main thread and disposed at
		// ON_DESTROY.
		if (boardService != null && boardService.board != null) {
			BoardsManager repository = boardRepository;
			Board editedBoard = boardService.board;
			SingleCreate create = repository.database.createDeviceSingle();
			TaskFunction saveFunction = new TaskFunction(10, repository, editedBoard);
			Single observable = new SingleFlatMap<>(create, saveFunction).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			AutoDisposeConverter scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
			ResultConsumer3 onError = new ResultConsumer3(5);
			ErrorLoggingConsumer onSuccess = new ErrorLoggingConsumer(5);
			((SingleSubscribeProxy) observable.as(scope)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
		}
	}

	@Override
	public final Single createBoardObservable() {
		// The board value is produced on the io scheduler and delivered on the main thread.
		ValueSupplier callable = new ValueSupplier(this, 0);
		return new SingleFromCallable<>(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * ANIMATION is added when there are two or more frames and removed, together with both
	 * first-frame flags, when there are fewer. Either change marks the animation as changed.
	 */
	public final void updateBoardProperties() {
        boolean dropContent = false;
		if (hasMultipleFrames() && !board.hasProperty(Board.Property.ANIMATION)) {
			board.addProperty(Board.Property.ANIMATION);
			dropContent = true;
		} else if (!hasMultipleFrames() && board.hasProperty(Board.Property.ANIMATION)) {
			board.removeProperty(Board.Property.ANIMATION);
			board.removeProperty(Board.Property.FIRST_FRAME_EMPTY);
			board.removeProperty(Board.Property.FIRST_FRAME_CONTAINS_10_PAINTED_PIXELS);
			dropContent = true;
		}
        if (dropContent) {
            animationChanged = true;
        }
		// With ANIMATION set, the first-frame flags follow frame 0's painted pixel count: 0 adds
		// FIRST_FRAME_EMPTY and removes the 10-pixel flag; 7 removes both; 12 removes
		// FIRST_FRAME_EMPTY and adds the 10-pixel flag. With no frame 0, both flags are left as
		// they are.
		if (board.hasProperty(Board.Property.ANIMATION)) {
			AnimatedFrame frame = framesAdapter.getFrame(INITIAL_FLAG);
			if (frame != null) {
				int paintedPixels = frame.getCountOfPaintedPixels();
				if (paintedPixels == 0) {
					board.addProperty(Board.Property.FIRST_FRAME_EMPTY);
				} else {
					board.removeProperty(Board.Property.FIRST_FRAME_EMPTY);
				}
				if (paintedPixels >= 10) {
					board.addProperty(Board.Property.FIRST_FRAME_CONTAINS_10_PAINTED_PIXELS);
				} else {
					board.removeProperty(Board.Property.FIRST_FRAME_CONTAINS_10_PAINTED_PIXELS);
				}
			}
		}
	}

	@Override
	public final Single<Board> loadBoardSource() {
		// A BOARD_ID argument loads that board. Otherwise a new empty board is built and put into
		// the store's cache.
		if (getArguments() != null && getArguments().getString("BOARD_ID") != null) {
			return boardRepository.loadBoards(getArguments().getString("BOARD_ID"));
		} else {
			Board board = BoardFactory.createEmpty();
			boardRepository.cache.insertBoard(board);

			List<Board.PaletteColor> originalPalette = DefaultPalette.getColors();
			CommonPreferences preferences = CommonPreferences.getInstance();
			SharedPreferences sharedPreferences = preferences.preferences;
			List<Board.PaletteColor> palette = null;
			// A saved user palette is read as JSON. A parse failure is only logged and leaves the
			// palette null, so the default palette is used.
			String paletteJson = sharedPreferences.getString("USER_PALETTE", null);
			if (paletteJson != null) {
				try {
					palette = preferences.gson.fromJson(paletteJson, new PaletteColorListToken().getType());
				} catch (JsonParseException e) {
					Timber.e("Error get user palette: " + e.getMessage(), new Object[0]);
				}
			}

			// When the user palette is used, the default palette is kept as the board's original
			// palette.
			if (palette == null) {
				board.setPalette(originalPalette);
			} else {
				board.setPalette(palette);
				board.setOriginalPalette(originalPalette);
			}
			// Only the MASK preview is generated for the new board.
			BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
			return Single.just(board);
		}
	}

	public final void applyFirstFrame() {
		// With an empty strip there is no frame 0, and the board content is left untouched.
		AnimatedFrame frame = framesAdapter.getFrame(INITIAL_FLAG);
		if (frame != null) {
			board.setContent(frame.getBoardContent(board.getPalette()));
			BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
		}
	}

	public final void updatePlayButton() {
		// Playback needs at least two frames, so the button stays disabled for zero or one.
		playButton.setEnabled(framesAdapter.getFrameCount() > 1);
	}

	public final boolean hasMultipleFrames() {
		// False while the adapter does not exist yet, and for zero or one frame.
		return framesAdapter != null && framesAdapter.getFrameCount() > 1;
	}

	/**
	 * Every step of togglePlayback's start path is undone. With instant set the alphas jump to 1,
	 * otherwise they fade over 150 ms.
	 */
	public final void stopPlayback(boolean instant) {
		if (playbackSubscription != null && !playbackSubscription.isDisposed()) {
			playbackSubscription.dispose();
		}

		playButton.setImageResource(R.drawable.button_play);
		framesRecyclerView.animate().cancel();
		if (instant) {
			framesRecyclerView.setAlpha(1.0f);
		} else {
			framesRecyclerView.animate().alpha(1.0f).setDuration(150L).start();
		}

		framesAdapter.setAddButtonEnabled(true);
		gameView.setOnDrawListener(null);
		framesAdapter.longPressLocked = false;
		isPlaying = false;
		frameButton.setEnabled(true);

		frameButton.animate().cancel();
		if (instant) {
			frameButton.setAlpha(1.0f);
		} else {
			frameButton.animate().alpha(1.0f).setDuration(150L).start();
		}

		// The selected position is selected again, so the strip shows the selection once more.
		framesAdapter.selectFrame(framesAdapter.selectedPosition);
	}

	public final void togglePlayback() {
		if (isPlaying) {
			stopPlayback(false);
		} else {
			// Starting playback dims the frame button to 0.5 and the strip to 0.2, disables the
			// add button and locks long presses, so frames cannot be edited during playback.
			frameButton.setEnabled(false);

			frameButton.animate().cancel();
			frameButton.animate().alpha(0.5f).setDuration(150L).start();

			gameView.setOnDrawListener(new TaskDispatcher(this, 11));

			isPlaying = true;

			framesRecyclerView.animate().cancel();
			framesRecyclerView.animate().alpha(0.2f).setDuration(150L).start();

			framesAdapter.setAddButtonEnabled(false);
			framesAdapter.longPressLocked = true;

			playButton.setImageResource(R.drawable.button_pause);

			lastFrameTime = System.currentTimeMillis();

			// Ticks come on the main thread every 16 ms, about 62 per second. The first one comes
			// after 16 ms, since the initial delay is also 16.
			Observable interval = Observable.interval(16L, 16L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());

			// The tick subscription is disposed at ON_PAUSE, and the observer is stored so that
			// stopPlayback can dispose it sooner.
			AutoDisposeConverter scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE));

			FrameTickConsumer onNext = new FrameTickConsumer(this, 0);
			ConsumerAdapter onError = new ConsumerAdapter(4);

			ObservableSubscribeProxy observable = (ObservableSubscribeProxy) interval.as(scope);

			LambdaObserver observer = new LambdaObserver<>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
			observable.subscribe(observer);

			playbackSubscription = observer;
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(sandbox.art.sandbox.events.MessageEvent event) {
	}

	public final void toggleHeader() {
		// Before the board controller exists the header does nothing.
		if (boardController == null) {
			return;
		}

		// While the eraser panel is open, a header tap closes that panel instead of moving the
		// header.
		if (eraserPanel != null && eraserPanel.expanded) {
			toggleEraserPanel();
		} else {
			int headerHeight = 0;
			int expandedHeight = (int) display.DisplayUtils.dpToPixels(80.0F);
			int collapsedHeight = headerLayout.getHeight();
			// Collapsing animates from 80 dp to 0, and expanding from 0 to 80 dp. The header
			// height at the start goes to the update listener.
			final int startValue = headerExpanded ? expandedHeight : headerHeight;
			final int endValue = headerExpanded ? headerHeight : expandedHeight;

			if (headerAnimator != null && headerAnimator.isRunning()) {
				headerAnimator.cancel();
			}

			headerAnimator = ValueAnimator.ofInt(startValue, endValue);
			headerAnimator.addUpdateListener(new HeightAnimationListener(this, collapsedHeight));

			headerAnimator.setDuration(200L).start();

			boolean headerWasExpanded = headerExpanded;

			frameButton.animate().cancel();

			frameButton.setVisibility(INITIAL_FLAG);

			// The frame button is made visible and then fades to 0 when collapsing, or to 0.5
			// while playing and 1 otherwise when expanding.
			float frameButtonAlpha = headerWasExpanded ? 0.0f : (isPlaying ? 0.5f : 1.0f);

			// The listener gets the state from before the flip, not the new one.
			frameButton.animate().alpha(frameButtonAlpha).setListener(new HeaderToggleListener(this, headerWasExpanded)).setDuration(200L).start();

			headerArrow.animate().rotationBy(180.0F).setDuration(200L).start();

			headerExpanded = !headerExpanded;
		}
	}

	public final void closeAlignment() {
		// Returns while the close animation is started or running, so repeated taps do not stack
		// animators.
		if (alignmentAnimator != null && (alignmentAnimator.isRunning() || alignmentAnimator.isStarted())) {
			return;
		}

		AlignmentImageView imageView = alignmentImageView;
		// Redraws the image once it has settled back at its origin.
		Runnable endAction = imageView::invalidate;
		// pivotPoint is reused as scratch: mapping the origin through the current matrix gives the
		// image's current offset; for example, a drag of (30, -12) gives a start of (30, -12),
		// which the updater takes back to 0.
		float[] points = imageView.pivotPoint;
		points[0] = 0.0F;
		points[1] = 0.0F;
		imageView.transformMatrix.mapPoints(points);
		float startX = imageView.pivotPoint[0];
		float startY = imageView.pivotPoint[1];
		imageView.settleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		imageView.settleAnimator.setDuration(200);
		// The applied translation is reset before the updater starts from the mapped start point.
		imageView.appliedTranslateX = 0.0F;
		imageView.appliedTranslateY = 0.0F;
		imageView.settleAnimator.addUpdateListener(new AlignmentTranslateUpdater(imageView, startX, startY));
		imageView.settleAnimator.addListener(new EndActionListener(endAction));
		imageView.settleAnimator.start();

		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) alignmentImageView.getLayoutParams();
		int panelsHeight = framesLayout.getHeight() + headerLayout.getHeight();
		// The bottom margin runs from 0 to the panel height plus the frame strip and header, for
		// example 300 + 160 + 120 = 580 px over 200 ms.
		alignmentAnimator = ValueAnimator.ofInt(0, slidingLayout.getPanelHeight() + panelsHeight);
		alignmentAnimator.addUpdateListener(new BottomMarginUpdater(this, layoutParams));
		alignmentAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public final void onAnimationEnd(Animator animator) {
				alignmentOverlay.setAlpha(0.0F);
				alignmentSaveButton.setAlpha(0.0F);
				alignmentCancelButton.setAlpha(0.0F);
				// Overlay and buttons are left at alpha 0 for the next opening.
				alignmentLayout.setVisibility(View.GONE);
			}
		});
		alignmentAnimator.setDuration(200L);
		alignmentAnimator.start();
	}

	public final void toggleEraserPanel() {
		if (eraserPanel == null) {
			// Math.ceil rounds a fractional pixel size up, so 120.75 px becomes 121; the panel is
			// built once, on first use.
			int width = (int) Math.ceil(display.DisplayUtils.dpToPixels(80.0F));
			int height = (int) Math.ceil(display.DisplayUtils.dpToPixels(46.0F));
			eraserPanel = new FramesPanel(getView(), width, height);
		}

		FramesPanel panel = eraserPanel;
		// A toggle during a running animation does not start a new one, but the drag-mode check
		// below still runs.
		boolean panelAnimating = panel.animator != null && (panel.animator.isStarted() || panel.animator.isRunning());

		if (!panelAnimating) {
			// An open panel animates from 1 to 0, and a closed one from 0 to 1.
			float startValue = panel.expanded ? 1 : 0;
			float endValue = 1 - startValue;

			panel.animator = ValueAnimator.ofFloat(startValue, endValue);

			if (!panel.expanded) {
				// Before opening, the overlay is shown at alpha 0 so that the animation can fade
				// it in.
				panel.overlay.setAlpha(0.0f);
				panel.overlay.setVisibility(INITIAL_FLAG);
			}

			panel.animator.addUpdateListener(new AnimatorDispatcher(panel, 0));
			panel.animator.addListener(new PanelAnimatorListener(panel));

			// flip
			panel.expanded = !panel.expanded;

			panel.animator.setDuration(200L);
			panel.animator.start();
		}

		boolean animating = eraserPanel.animator != null && (eraserPanel.animator.isStarted() || eraserPanel.animator.isRunning());

		// Drag mode ends whenever the panel is animating toward closed, including a close that was
		// already under way.
		if (animating && !eraserPanel.expanded) {
			finishDragMode(false);
		}
	}

	public final void finishDragMode(boolean deselect) {
		if (itemTouchHelper != null) {
			// A drag save still pending is disposed before the touch helper is detached from the
			// strip.
			CallbackCompletableObserver saveObserver = dragCallback.saveObserver;
			if (saveObserver != null && !saveObserver.isDisposed()) {
				saveObserver.dispose();
			}
			itemTouchHelper.attachToRecyclerView(null);
			dragCallback = null;
			itemTouchHelper = null;
		}

		if (deselect) {
			// With deselect set the panel toggles; if that starts a close, the nested
			// finishDragMode(false) restores the recorded frame and resets the index to -1, and
			// this call then restores the selected position.
			toggleEraserPanel();
		}

		if (pendingFrameIndex == -1) {
			pendingFrameIndex = framesAdapter.selectedPosition;
		}

		RecyclerView.ViewHolder holder = framesRecyclerView.findViewHolderForAdapterPosition(pendingFrameIndex);
		// A bound holder is animated back to normal directly. An index with no holder falls back
		// to notifyItemChanged.
		if (holder instanceof FrameStripAdapter.FrameViewHolder) {
			FrameStripAdapter.FrameViewHolder fsHolder = (FrameStripAdapter.FrameViewHolder) holder;
			fsHolder.contentLayout.animate().alpha(1.0f).setDuration(200L).start();
			fsHolder.movingIcon.animate().alpha(0.0f).setDuration(200L).start();
			fsHolder.cardView.setCardBackgroundColor(framesAdapter.windowBackgroundColor);
			fsHolder.setNormalClickListeners();
		} else {
			framesAdapter.notifyItemChanged(pendingFrameIndex);
		}

		// Drag mode is switched off in the adapter and the add button comes back, whichever way
		// the frame was restored.
		framesAdapter.touchHelper = null;
		framesAdapter.dragMode = false;
		framesAdapter.setAddButtonEnabled(true);

		pendingFrameIndex = -1;
	}

	@SuppressLint({"CheckResult", "AutoDispose"})
	public final void changeFrame(int from, int to) {
		// The frame being left is saved without waiting; failure and completion each go to their
		// own handler.
		AnimatedFrame frame = framesAdapter.getFrame(from);
		if (frame != null) {
			Completable save = animationRepository.saveFrame(board.getId(), frame);
			save.subscribe(new CallbackCompletableObserver(new ErrorConsumer(8), new CompleteAction(8)));
		}

		// Board history is recorded only while frame 0 is the one shown.
		boardService.recordHistory = to == 0;

		frame = framesAdapter.getFrame(to);

		if (frame != null && gameView != null) {
			// The frame before the target is passed as the onion-skin source.
			AnimatedFrame previous = framesAdapter.getFrame(to - 1);

			showFrame(frame, previous);

			// Resetting the time stamp restarts the timing of the shown frame.
			lastFrameTime = System.currentTimeMillis();
		}
	}

	/**
	 * Saves the selected frame and then the frame index. With no selected frame, it returns
	 * Completable.complete() and saves nothing.
	 */
	@SuppressLint("CheckResult")
	public final Completable saveFrames() {
		AnimatedFrame frame = framesAdapter.getFrame(framesAdapter.selectedPosition);
		if (frame != null) {
			Completable done = animationRepository.saveFrame(board.getId(), frame).andThen(animationRepository.saveFrameIndex(board.getId(), framesAdapter.frameIndex));

			// After both saves, a created completable runs, and the callback runs once it
			// terminates or is disposed.
			return done.andThen(new CompletableDoFinally(new CompletableCreate(new CompletableSupplier(this, 3)), new RecordLaunchCallback(this, 2)));
		}
		return Completable.complete();
	}

	@SuppressLint("CheckResult")
	public final void showEditFrameDialog(int position) {
		AnimatedFrame frame = framesAdapter.getFrame(position);
		// With no frame at the position, the dialog opens with a duration of 0. SINGLE_FRAME is
		// true only when exactly one frame exists.
		int duration = frame != null ? frame.getDuration() : 0;
		boolean disableDelete = framesAdapter.getFrameCount() == 1;
		EditFrameDialog dialog = new EditFrameDialog();

		Bundle args = new Bundle();

		args.putInt("DURATION", duration);
		args.putBoolean("SINGLE_FRAME", disableDelete);

		dialog.setArguments(args);
		// The fragment is the dialog's callback for its edits.
		dialog.callback = this;

		dialog.show(getChildFragmentManager(), "edit_frame");
	}

	public final void showSelectedFrame() {
		int position = framesAdapter.selectedPosition;
		AnimatedFrame frame = framesAdapter.getFrame(position);
		// The selected frame is shown with the frame before it as its onion skin.
		AnimatedFrame previous = framesAdapter.getFrame(position - 1);

		if (frame != null) {
			showFrame(frame, previous);
		}
	}

	public final void showFrame(AnimatedFrame frame, AnimatedFrame previous) {
		board.setContent(frame.getBoardContent(board.getPalette()));
		// The onion skin is built only when not playing and a previous frame exists; during
		// playback each frame is shown alone.
		int[] previousPixels = !isPlaying && previous != null ? previous.getBitmapPixels(board.getPalette()) : null;

		((AnimatedBoardEditor) boardService).animatedFrame = previous;

		Board.BoardContent content = null;
		Bitmap bitmap = board.getPreviewUserMask();

		int[] pixels = frame.getBitmapPixels(board.getPalette());

		content = board.getContent();

		// The existing mask is reused when it is mutable and not recycled. Otherwise a new
		// ARGB_8888 bitmap of the content size is made.
		if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
			bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		}

		// The copy keeps the frame's own pixel array unchanged while the onion skin is blended in.
		int[] newPixels = pixels.clone();

		// Show the previous frame faded where the current one is blank.
		if (previousPixels != null) {
			for (int i = 0; i < newPixels.length; i++) {
				if (newPixels[i] == Color.WHITE && previousPixels[i] != Color.WHITE) {
					// A white pixel over a non-white previous pixel takes that colour at alpha 25
					// of 255, about 10%; for example, 0xFFFF0000 becomes 0x19FF0000.
					newPixels[i] = ColorUtils.setAlphaComponent(previousPixels[i], 25);
				}
			}
		}

		// The row stride equals the content width, so the whole frame is copied row by row from
		// offset 0.
		bitmap.setPixels(newPixels, INITIAL_FLAG, content.getWidth(), INITIAL_FLAG, INITIAL_FLAG, content.getWidth(), content.getHeight());
		board.setPreviewUserMask(bitmap);

		final GameLoopThread gameLoop = gameView.gameLoop;
		if (gameLoop != null) {
			// The game loop's latch, when present, is counted down so that a thread waiting on it
			// can go on and draw the new mask.
			final CountDownLatch latch = gameLoop.latch;
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	/**
	 * The strip shows the loaded frame index: the play button follows the frame count and the
	 * selected frame is shown again.
	 */
	public final void refreshFrames() {
		framesAdapter.notifyDataSetChanged();
		updatePlayButton();
		framesAdapter.selectFrame(framesAdapter.selectedPosition);
	}

	/** The strip's selection moved from one frame to another. */
	public final void moveFrame(int from, int to) {
		changeFrame(from, to);
	}

	/** The board's content becomes frame 0 again, as it is stored. */
	public final void refreshCurrentFrame() {
		applyFirstFrame();
	}

	public final Completable saveCurrentFrame() {
		// Saves the selected frame and then the frame index, through saveFrames.
		return saveFrames();
	}

	/**
	 * The card transition and the board fetch are done: the panels the card covered show again
	 * (as with no card), the loading picture takes the card's place, and the load goes on
	 * (showGameImmediately's steps).
	 */
	public final void redraw() {
		animationLayout.setAlpha(1.0f);
		slidingLayout.setAlpha(1.0f);
		controlsLayout.setAlpha(1.0f);
		showGameImmediately();
	}

	public final void hideLoading() {
		// Delegates to hidePlaceholder.
		hidePlaceholder();
	}

	public final void finishAlignment(boolean save) {
		closeAlignment();
	}
}
