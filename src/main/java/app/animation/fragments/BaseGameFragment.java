/*
 * Runs a colouring game screen as an abstract fragment: it binds views, fetches a board and its
 * editor, and wires the sliding palette panel, colour picker and sound presets. One RxJava chain
 * in loadBoard does the load, and its observer in loadObserver tells startGame whether to restart
 * rendering or load again. onViewCreated sets up services and the shared view model, bindViews
 * fills the view fields, and setupPanel and setupPaletteLayout must come before onBoardReady.
 * onPause and onResume go through stopGameWork and startGame, which pair event-bus registration,
 * STOP and START events, and animator pause and resume. Subclasses supply the board and editor
 * sources and fill the empty hooks.
 */
package app.animation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.completable.CompletablePeek;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;

import app.adapters.BoardsListAdapter;
import app.board.transition.CardPreview;
import app.zalranix.BoardListener;
import app.zalranix.ZalraNixView;
import app.zalranix.GameLoopThread;
import app.zalranix.SoundEffectPlayer;
import android.animation.ValueAnimator;
import app.palette.ColorSelector;
import app.zalranix.ValueListener;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.ColoringPresetsRepository;
import app.boards.DeviceStateRepository;
import app.boards.RecordStore;
import app.ui.BaseFragment;
import app.boards3.BoardsListFragment;
import app.boards3.PlaceholderImage;
import app.boards3.PopupDismissListener;
import app.boards3.SoundPresetsFragment;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ConsumerDispatcher;
import app.callbacks.MultiActionListener;
import app.callbacks.ThemedActivity;
import app.controller.BoardController;
import app.core.EmptyStateAction;
import app.core.GameRunnable;
import app.core.PaletteLayoutRunnable;
import app.decoration.DividerSpacingDecoration;
import app.dispatch.CallbackDispatcher;
import app.handlers.PaletteLongClickHandler;
import app.handlers.PresetLoadAction;
import app.tasks.CompositeCallback;
import app.listener.FragmentListener;
import app.listener.GameListener;
import app.listeners.PaletteClickHandler;
import app.palette.FadeInListener;
import app.palette.PaletteController;
import app.palette.PagingSnapHelper;
import app.palette.PaletteSwatch;
import app.palette.PanelSlideAdapter;
import app.palette.SoundButtonAnimator;
import app.core.ConsumerAdapter;
import app.sandbox.boards.BoardEditor;
import app.scene.FloatPoint;
import app.scene.HighlightRenderer;
import app.scene.SceneScale;
import app.scene.SceneState;
import app.tasks.TaskDispatcher;
import display.DisplayUtils;
import app.viewmodel.MainViewModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scurab.android.colorpicker.GradientView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableDelay;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;

import java.util.concurrent.TimeUnit;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ClickDispatcher;
import sandbox.art.sandbox.activities.TapActionListener;
import sandbox.art.sandbox.activities.fragments.SoundPresetsLoader;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.adapters.managers.ExtraSpaceGridLayoutManager;
import sandbox.art.sandbox.events.GameEvent;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseGameFragment extends BaseFragment
        implements GameListener, PopupDismissListener {

    public static final int STATE_NONE = 0;


    /**
     * Implemented by the host activity. onAttach throws when the context lacks it, and onDetach
     * drops the reference, so calls through listener must allow for null after detach.
     */
    public interface GameFragmentListener {
        void onGameClosed();

        void onSaveRequested();
    }

    public ImageButton backButton;
    public ImageButton toRecordButton;
    /**
     * Set true in onPause before pauseGame runs, and false in onResume before resumeGame runs, so
     * code reached from those calls already sees the new state.
     */
    public boolean paused = false;
    public GameFragmentListener listener;
    public FragmentListener recordOpener;
    /**
     * Stays null until a board is fetched. While it is set, getBoardSingle skips the fetch and
     * completes at once, and loadPlaceholders takes its previews as the last fallback.
     */
    public volatile Board board;
    public volatile BoardsRepository boardsRepository;
    /**
     * Observer of the full load chain built in loadBoard. stopGameWork disposes and nulls it only
     * while it is still running. A finished observer reports isDisposed and is kept, which lets
     * startGame see isLoadingBoard as true and re-enter play instead of loading again.
     */
    public CallbackCompletableObserver loadObserver;
    public FrameLayout soundFragmentContainer;
    public PaletteController paletteController;
    public GameView gameView;
    public RelativeLayout rootContainer;
    public PlaceholderImage placeholder;
    public RecyclerView paletteView;
    public RelativeLayout paletteContainer;
    public RelativeLayout colorPicker;
    public GradientView colorPickerTop;
    public GradientView colorPickerBottom;
    public ImageButton closePickerButton;
    public LinearLayout paletteSliderLayout;
    public View paletteSlider;
    public View dragArea;
    public ImageView placeholderImageView;

    /**
     * The editor for the loaded board. stopGameWork and prepareExit save through it, and
     * onDestroyView clears its listeners and nulls it after finishEditing has run.
     */
    public volatile BoardEditor boardService;

    /**
     * The delayed task posted by loadPlaceholderOrBoard. onDestroyView removes it so it cannot
     * fire for a view that is gone.
     */
    public GameRunnable placeholderRunnable;

    public volatile RecordStore boardDataSource;

    public BoardsListFragment boardsLoader;
    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread. stopGameWork
     * clears every callback and message queued on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public SlidingUpPanelLayout slidingLayout;
    public volatile DeviceStateRepository accountStore;
    public volatile AccountRepository accountRepository;
    public volatile ColoringPresetsRepository presetRepository;
    public ImageButton soundButton;
    /**
     * True from showSoundPanel until onDismissed or hideSoundFragment clears it.
     */
    public boolean soundPanelVisible;
    public SoundPresetsFragment soundFragment;
    public SoundEffectPlayer presetApplier;
    public SoundButtonAnimator pulseAnimatorHolder;
    /**
     * A preset held for the next startGame, which applies it once and then clears the field.
     */
    public ColoringPreset pendingPreset;
    /** The preset last chosen through selectPreset (null: sound off). */
    public ColoringPreset activePreset;
    public Disposable presetDisposable;
    public volatile boolean isSoundLoading = false;
    public MainViewModel viewModel;
    /**
     * Read from the PUT_PIXEL_MODE argument in onViewCreated and cleared by exitPutPixelMode. It
     * is volatile, so a change made on one thread is seen on others.
     */
    public volatile boolean putPixelModeFlag = false;
    public boolean putPixelMode;
    public boolean colorPickerShown;
    public RelativeLayout rootLayout;
    public CardPreview previewHelper;
    public SimpleDraweeView animatedImage;
    public BoardController boardController;
    public PanelStateListener panelStateListener;
    /**
     * The slide adapter that onBoardReady adds to the panel. The previous one is removed first, so
     * repeated calls leave a single adapter on the panel.
     */
    private PanelSlideAdapter panelSlideAdapter;

    /**
     * Fades out the background sound only when the player reports it as started. The flag is
     * cleared first, so a second call does nothing. onDestroy runs this.
     */
    public void releaseSoundController() {
        if (presetApplier != null && presetApplier.started) {
            presetApplier.started = false;
            presetApplier.fadeOutBackground();
        }
    }

    /**
     * Shows the container, cancels the fragment's running animations, and fades its overlay from 0
     * to 1 over 300 ms. It then posts GameRunnable 3 to the fragment root after 10 ms. It reads
     * soundFragment.binding, so setupSoundAndBoards must already have created and committed the
     * fragment.
     */
    public void showSoundPanel() {
        soundPanelVisible = true;
        soundFragmentContainer.setVisibility(View.VISIBLE);
        SoundPresetsFragment fragment = soundFragment;
        fragment.cancelAnimations();
        fragment.binding.overlay.setAlpha(0.0F);
        fragment.binding.overlay.setVisibility(View.VISIBLE);
        fragment.binding.overlay.animate().alpha(1.0F).setDuration(300L).start();
        fragment.binding.root.postDelayed(new GameRunnable(fragment, 3), 10L);
    }

    /**
     * Undoes startGame: it unregisters from the event bus, posts STOP, and drops all pending
     * main-handler work, including a delayed placeholder task. It then stops a running load, saves
     * the editor, halts rendering and detaches the game view's listeners. Last, it pauses the
     * sound-button pulse so startGame can resume it, and calls onGameStop.
     */
    public void stopGameWork() {
        TrackerHolder.getInstance().unregister(this);
        TrackerHolder.getInstance().post(new GameEvent(GameEvent.Action.STOP));
        mainHandler.removeCallbacksAndMessages(null);
        if (loadObserver != null) {
            // Only a running load is disposed and nulled. The palette controller's handler queue
            // is cleared together with it.
            if (!loadObserver.isDisposed()) {
                loadObserver.dispose();
                loadObserver = null;
                if (paletteController != null) {
                    paletteController.handler.removeCallbacksAndMessages(null);
                }
            }
            // The placeholder animation is cleared whenever an observer exists, whether the load
            // is still running or finished.
            if (placeholder != null) {
                placeholder.imageView.clearAnimation();
            }
        }
        if (boardService != null) {
            boardService.save(null);
        }
        if (gameView != null) {
            gameView.controller.cancelAnimations();
            gameView.stopRendering();
            gameView.setBoardReady(false);
            gameView.setSlidingPanelListener(null);
            // This mirrors enterGameMode, which attaches a new GameScreenListener when play
            // resumes.
            gameView.getGameController().listener = null;
        }
        if (pulseAnimatorHolder != null) {
            // The pulse is paused rather than cancelled, so startGame can resume it from the same
            // point.
            if (pulseAnimatorHolder.animator != null &&
                    pulseAnimatorHolder.animator.isStarted()) {
                pulseAnimatorHolder.animator.pause();
            }
        }
        onGameStop();

    }

    /**
     * Does nothing for a null preset. Otherwise it posts ENABLED for the sound icon when a view
     * model exists, has the player load the preset and start its background, and has the
     * repository record sound as on.
     */
    public final void applyPreset(ColoringPreset preset) {
        if (preset == null) {
            return;
        }
        if (viewModel != null) {
            viewModel.postSoundIconState(
                SoundIconState.ENABLED);
        }
        // Needs presetApplier, which setupSoundAndBoards assigns during the load.
        presetApplier.loadPreset(preset);
        presetApplier.startBackground();
        presetRepository.setSoundEnabled(true);
    }

    /**
     * Starts the game rendering and loading.
     */
    public final void startGame() {
        org.greenrobot.eventbus.EventBus eventBus = TrackerHolder.getInstance();
        boolean registered;
        // EventBus rejects a second registration of the same subscriber, so the check guards the
        // register call. Holding the bus's lock keeps the check itself consistent.
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            TrackerHolder.getInstance().register(this);
        }
        TrackerHolder.getInstance().post(new GameEvent(GameEvent.Action.START));
        if (pulseAnimatorHolder != null) {
            if (pulseAnimatorHolder.animator != null &&
                    pulseAnimatorHolder.animator.isPaused()) {
                pulseAnimatorHolder.animator.resume();
            }
        }
        // A finished load (observer present and disposed) means the board and editor are ready, so
        // only rendering restarts. When nothing is loading, a fresh load starts. A load still in
        // flight is left to finish.
        if (isLoadingBoard()) {
           enterGameMode();
        } else if (!isAnyLoading()) {
            loadBoard();
        }
        // A preset held back until play starts is applied here, after the load decision has been
        // made.
        if (pendingPreset != null) {
            applyPreset(pendingPreset);
            pendingPreset = null; // avoid reapplying
        }
        onGameStart();
    }

    /**
     * Picks each of the two bitmaps separately from the first source that has it: the arguments
     * (only when SIMPLE_PLACEHOLDER is set), then previewHelper, then the board. For example,
     * arguments that carry only PLACEHOLDER_GRAY give that gray bitmap and the user bitmap from
     * previewHelper. If no source has a bitmap, null is passed on. The preview card is hidden once
     * the animated placeholder has started.
     */
    public final void loadPlaceholders() {
        Bitmap gray = null;
        Bitmap user = null;
        if (getArguments() != null && getArguments().getBoolean("SIMPLE_PLACEHOLDER", false)) {
            gray = getArguments().getParcelable("PLACEHOLDER_GRAY");
            user = getArguments().getParcelable("PLACEHOLDER_USER");
        }
        if (previewHelper != null) {
            if (gray == null) gray = previewHelper.getGrayBitmap();
            if (user == null) user = previewHelper.getUserBitmap();
        }
        if (board != null) {
            if (gray == null) gray = board.getPreviewGray();
            if (user == null) user = board.getPreviewUserMask();
        }
        placeholder = new PlaceholderImage(placeholderImageView, gray, user);
        placeholder.startAnimation();
        if (previewHelper != null) previewHelper.hide();
    }

    /**
     * Records the choice and releases the player. It then disposes any earlier selection still
     * running, so only the latest choice reports back. A null preset turns sound off and posts
     * DISABLED. Any other preset starts two separate streams: the repository's select and its
     * save.
     */
    public void selectPreset(ColoringPreset preset) {
        activePreset = preset;
        presetApplier.release();
        if (presetDisposable != null && !presetDisposable.isDisposed()) {
            presetDisposable.dispose();
        }
        if (preset == null) {
            presetRepository.setSoundEnabled(false);
            viewModel.postSoundIconState(SoundIconState.DISABLED);
        } else {
            Completable selection = presetRepository.selectPreset(preset);
            app.core.CallbackDispatcher onSubscribe = new app.core.CallbackDispatcher(this, 8);
            Action emptyAction = Functions.EMPTY_ACTION;
            // CompletablePeek runs CallbackDispatcher 8 when the selection is subscribed; all its
            // other hooks are empty.
            CompletablePeek selectionWithSubscribe = new CompletablePeek(selection, onSubscribe, Functions.emptyConsumer(), emptyAction, emptyAction, emptyAction, emptyAction);
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // AutoDispose ties the subscription to the fragment's lifecycle and disposes it when
            // ON_DESTROY is reached.
            AutoDisposeConverter selectScope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, event));
            CompositeCallback onError = new CompositeCallback(2, this, preset);
            PresetLoadAction onComplete = new PresetLoadAction(this, 2);
            CompletableSubscribeProxy scopedSelection = (CompletableSubscribeProxy) selectionWithSubscribe.as(selectScope);
            // The observer is kept in presetDisposable, so the next selectPreset call can cancel
            // this selection.
            CallbackCompletableObserver observer = new CallbackCompletableObserver(onComplete, onError);
            scopedSelection.subscribe(observer);
            presetDisposable = observer;

            // The save's observer is not stored, so a later selection does not cancel it; only
            // reaching ON_DESTROY does.
            Completable saving = presetRepository.savePreset(preset);
            AutoDisposeConverter saveScope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, event));
            ConsumerAdapter saveError = new ConsumerAdapter(5);
            Action saveComplete = Functions.EMPTY_ACTION;
            ((CompletableSubscribeProxy) saving.as(saveScope)).subscribe(new CallbackCompletableObserver(saveError, saveComplete));
        }
    }

    /**
     * Sizes the game view to the content width and to the root height minus the panel height. For
     * example, a root of 2000 px with a 200 px panel gives 1800 px. Nothing changes while the view
     * has no layout params.
     */
    public void updateLayoutSize() {
        int layoutWidth = getContentWidth();
        int layoutHeight = rootLayout.getHeight() - slidingLayout.getPanelHeight();

        ViewGroup.LayoutParams params = gameView.getLayoutParams();
        if (params != null) {
            params.width = layoutWidth;
            params.height = layoutHeight;
            gameView.setLayoutParams(params);
        }
    }

    /**
     * Asks the host to enter immersive mode only when it is a ThemedActivity; other hosts are left
     * as they are.
     */
    public final void notifyHostReady() {
        Activity activity = getActivity();
        if (activity instanceof ThemedActivity) {
            ((ThemedActivity) activity).enterImmersiveMode();
        }
    }

    /**
     * Clears both mode flags and the controller's pending pixel, removes the draw listener, then
     * calls onPutPixelModeExited, whose default releases views. checkPurchase and a paid
     * onActivityResult end the purchase lock through this method.
     */
    public void exitPutPixelMode() {
        putPixelModeFlag = false;
        isSoundLoading = false;
        gameView.getGameController().pixelPending = false;
        gameView.setOnDrawListener(null);
        onPutPixelModeExited();
    }

    /**
     * Runs inside the load chain right after the board is present. It sets up the palette layout,
     * the subclass sound hook, the music volume keys, the shared player, the sound fragment, the
     * button animator and the view-model observers. It returns an already complete Completable, so
     * the chain moves straight on.
     */
    public Completable setupSoundAndBoards() {
        setupPaletteLayout();
        initSoundPanelHook();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        presetApplier = SoundEffectPlayer.InstanceHolder.INSTANCE;

        // The fragment is created once per instance. commitNow runs the transaction at once, so
        // the fragment is attached before this method returns.
        if (soundFragment == null) {
            SoundPresetsFragment fragment = new SoundPresetsFragment();
            fragment.setArguments(new Bundle());
            soundFragment = fragment;
            getChildFragmentManager().beginTransaction().replace(R.id.sound_fragment, soundFragment, null).commitNow();
        }
        // Each call replaces any earlier animator with a new one.
        pulseAnimatorHolder = new SoundButtonAnimator(soundButton);

        // Removing the observers first keeps one observer per live data when this runs again on a
        // reload.
        viewModel.preset.removeObservers(getViewLifecycleOwner());
        viewModel.presets.removeObservers(getViewLifecycleOwner());
        viewModel.soundIconState.removeObservers(getViewLifecycleOwner());
        viewModel.preset.observe(getViewLifecycleOwner(), new ColoringPresetHandler(this));
        viewModel.presets.observe(getViewLifecycleOwner(), new HintPaletteObserver(this));
        viewModel.soundIconState.observe(getViewLifecycleOwner(),
                new MultiActionListener(this, 4));
        // Starts loading the presets into the view model, whose updates then reach the observers
        // above.
        new SoundPresetsLoader(viewModel).load(presetRepository);
        return Completable.complete();
    }

    /**
     * Hands the bound views to a fresh PaletteController and initialises it. It must follow
     * bindViews, and it creates the controller that setupPaletteLayout, onBoardReady and the slide
     * handlers use.
     */
    public void setupPanel() {
        paletteController = new PaletteController(getContext());
        paletteController.recyclerView = paletteView;
        paletteController.rootContainer = rootContainer;
        paletteController.paletteContainer = paletteContainer;
        paletteController.sliderLayout = paletteSliderLayout;
        paletteController.panelLayout = slidingLayout;
        paletteController.colorPicker = colorPicker;
        paletteController.overlay = paletteSlider;
        paletteController.dragArea = dragArea;
        paletteController.initViews(false);

        // Initially hide game content for loading new board.
        gameView.setAlpha(0.0F);

        notifyHostReady();

        // When the screen was opened from the board list, the palette's visibility follows the
        // tapped board's cell: isItemHidden is true when the cell's paid icon is gone. If no
        // holder is found, the palette keeps the visibility initViews gave it.
        if (boardsLoader != null && getArguments() != null) {
            BoardsListAdapter.BoardViewHolder holder =
                    boardsLoader.findViewHolderById(getArguments().getString("BOARD_ID"));
            if (null != holder) {
                paletteController.setPaletteVisible(isItemHidden(holder));
            }
        }
        setupEraser();
    }

    /**
     * Binds the ready editor to the game view, board controller and palette, then sets up the
     * panel, touch handling, colour picker and surface listener. It needs setupPanel and
     * setupPaletteLayout done and boardService set. Each listener it adds to a shared object
     * replaces the one from a previous call, so a reload does not stack them.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void onBoardReady() {
        gameView.setBoardService(boardService);
        boardController.boardService = boardService;
        PaletteController controller = paletteController;
        BoardEditor editor = boardService;
        controller.boardEditor = editor;
        // The adapter reads the palette of the editor's board. Stable ids let the recycler match
        // items across the notifyDataSetChanged calls made here and in saveScrollPosition.
        PaletteViewAdapter adapter = new PaletteViewAdapter(controller.context, editor.board.getPalette(), editor);
        controller.adapter = adapter;
        adapter.setHasStableIds(true);
        controller.recyclerView.setAdapter(controller.adapter);
        PaletteViewAdapter paletteAdapter = controller.adapter;
        paletteAdapter.clickListener = new PaletteClickHandler(controller, 9);
        paletteAdapter.longClickListener = new PaletteLongClickHandler(controller, 12);
        // When a swatch is present, the adapter stops highlighting its selection and the swatch is
        // given the same adapter.
        if (controller.paletteSwatchHolder != null) {
            paletteAdapter.highlightSelection = false;
            paletteAdapter.notifyDataSetChanged();
            controller.paletteSwatchHolder.adapter = controller.adapter;
        }
        PaletteController fadeController = paletteController;
        // setupPaletteLayout leaves the list INVISIBLE. The first ready board fades it in over 200
        // ms; later calls skip this because the list is then visible.
        if (fadeController.recyclerView.getVisibility() == View.INVISIBLE) {
            fadeController.recyclerView.setVisibility(View.VISIBLE);
            fadeController.recyclerView.setAlpha(0.0F);
            fadeController.recyclerView.animate().alpha(1.0F).setDuration(200L)
                    .setListener(new FadeInListener(fadeController)).start();
        }
        paletteController.emptyCallback = new ColoringUiCallback(this);
        boardController.refresh();
        boardService.listeners.add(new BoardLoadCallback(this, 0));

        // Use first color as default if available
        if (boardService.board.getPalette().size() > 1) {
            // Index 1 is used because the size check needs at least two entries. With one entry or
            // none, no colour is preselected.
            Board.PaletteColor firstColor = boardService.board
                    .getPalette().get(1);
            gameView.selectColor(firstColor.getIndex());
            // The palette shows the same entry as chosen, before the panel first reports its state.
            paletteController.adapter.selectPosition(1);
        }

        PaletteController panel = paletteController;
        panel.touchAllowed = true;
        panel.paletteContainer.setBackgroundColor(
                panel.context.getResources().getColor(R.color.palette_background));
        panel.setPickerVisible(false);
        panel.rootContainer.post(new PaletteLayoutRunnable(panel, 8));
        panel.updatePanelHeight(0.0F);
        PaletteSwatch swatch = panel.paletteSwatchHolder;
        if (swatch != null) {
            swatch.updateStyle();
            swatch.swatchView.setVisibility(View.VISIBLE);
        }
        if (panelSlideAdapter != null) {
            panel.panelLayout.removePanelSlideListener(panelSlideAdapter);
        }
        panelSlideAdapter = new PanelSlideAdapter(panel);
        panel.panelLayout.addPanelSlideListener(panelSlideAdapter);
        panel.sliderLayout.setVisibility(View.VISIBLE);
        panel.panelLayout.setTouchEnabled(true);
        // Animated boards get the other collapsed height and lose panel touch, so the panel cannot
        // be dragged for them.
        panel.setPanelCollapsedHeight(!panel.boardEditor.board.isAnimated());
        if (panel.boardEditor.board.isAnimated()) {
            panel.touchAllowed = false;
            panel.panelLayout.setTouchEnabled(false);
        }
        panel.colorPicker.setVisibility(View.VISIBLE);
        panel.panelLayout.setDragView(R.id.drag_area);

        dragArea.setOnClickListener(new ColoringClickListener(this, 1));
        gameView.setOnTouchListener(new BoardTouchListener(this, 0));

        // The old state listener is removed under the same lock used for adding, so at most one
        // PanelStateListener is attached.
        if (panelStateListener != null) {
            SlidingUpPanelLayout layout = slidingLayout;
            synchronized (layout) {
                layout.removePanelSlideListener(panelStateListener);
            }
        }
        PanelStateListener stateListener = panelStateListener = new PanelStateListener(this);
        SlidingUpPanelLayout layout = slidingLayout;
        synchronized (layout) {
            layout.addPanelSlideListener(stateListener);
        }

        // The layout is recomputed only after the panel height has been set up above.
        updateLayoutSize();

        // The top gradient drives the bottom one as its brightness view, and both report colour
        // changes. onDestroyView clears these listeners.
        colorPickerTop.setBrightnessGradientView(colorPickerBottom);
        colorPickerTop.setOnColorChangedListener(new ColoringPresetHandler(this));
        colorPickerBottom.setOnColorChangedListener(new HintPaletteObserver(this));
        setupColorPicker();
        // removeIf before add leaves exactly one GameSurfaceAdapter on the view.
        gameView.surfaceListeners.removeIf(GameSurfaceAdapter.class::isInstance);
        gameView.surfaceListeners.add(new GameSurfaceAdapter(this));
    }

    /**
     * Restarts rendering for a board that is already loaded. The magnifier pulses only when the
     * hit tester has an overlay or a decorator. A highlight marked dirty is redrawn once and its
     * flag cleared. Last, it attaches the panel and game listeners that stopGameWork detaches.
     */
    public void enterGameMode() {
        gameView.startRendering();
        ZalraNixView controller = gameView.controller;
        if (controller.magnifierEffect != null
                && (controller.hitTester.overlay != null || controller.hitTester.decorator != null)) {
            controller.magnifierEffect.startPulse();
        }
        HighlightRenderer renderer = controller.state.highlighter;
        if (renderer.dirty) {
            renderer.dirty = false;
            renderer.renderHighlight(renderer.colorIndex);
        }
        gameView.setSlidingPanelListener(this);
        gameView.getGameController().listener = new GameScreenListener(this);
    }


    /**
     * Leaves the panel alone while the user is dragging it. Otherwise it collapses the panel and
     * drops the adapter's selected item.
     */
    public final void collapsePanel() {
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            paletteController.adapter.selectedItem = null;
        }
    }

    /**
     * Drops every view reference that bindViews set. bindViews must run again before any method
     * that uses these fields.
     */
    public void clearViews() {
        gameView = null;
        paletteView = null;
        slidingLayout = null;
        rootContainer = null;
        paletteContainer = null;
        colorPicker = null;
        colorPickerTop = null;
        colorPickerBottom = null;
        closePickerButton = null;
        paletteSliderLayout = null;
        paletteSlider = null;
        dragArea = null;
        placeholderImageView = null;
        toRecordButton = null;
        animatedImage = null;
        backButton = null;
        rootLayout = null;
        soundFragmentContainer = null;
        soundButton = null;

    }

    /**
     * Updates the palette item color during slide.
     */
    public final void updatePaletteColor(float slideOffset) {
        Activity activity = getActivity();
        if (activity == null) return;
        App.init(activity.getApplication());
        // Only in dark theme: forced night mode or night ui mode
        if (AppCompatDelegate.getDefaultNightMode() != 2 && (activity.getResources().getConfiguration().uiMode & 0x30) != 32) return;

        // The evaluator blends between black and white by the slide offset. The colour goes to the
        // swatch when one exists; otherwise it becomes the adapter's label colour, and only item 0
        // is redrawn.
        PaletteController pc = paletteController;
        int color = (Integer) pc.colorEvaluator.evaluate(
                slideOffset,
                Color.BLACK,
                Color.WHITE);
        if (pc.paletteSwatchHolder != null) {
            pc.paletteSwatchHolder.fillColor = color;
            pc.paletteSwatchHolder.updateStyle();
        } else {
            pc.adapter.labelColor = color;
            pc.adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDismissed() {
        // The container is hidden only if the view is still bound; the flag is cleared in every
        // case.
        soundPanelVisible = false;
        if (soundFragmentContainer != null) {
            soundFragmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the board's target scale and viewport as the panel opens. Scale = (1 - offset) *
     * (max - min) + min: with max 4, min 1 and offset 0.5 it gives 2.5, which replaces a current 3
     * (previous becomes 3) but not a current 2. Height = root height - panel height - ceil(offset
     * * (container height - panel height)): 2000, 200, 800 and 0.5 give 2000 - 200 - 300 = 1500.
     */
    public void updateSlideOffset(float slideOffset) {
        int layoutWidth = getContentWidth();
        int layoutHeight = rootLayout.getHeight()
                - slidingLayout.getPanelHeight() - getPanelOffsetPixels(slideOffset);
        ZalraNixView controller =
                gameView.getGameController();
        SceneScale sceneScale = controller.state.scale;

        float maxScale = sceneScale.max;
        float minScale = sceneScale.min;
        float newScale = (1.0F - slideOffset) * (maxScale - minScale) + minScale;
        float targetScale = sceneScale.current;
        // The target scale is only ever lowered here, never raised. The previous target is kept in
        // previous, and scale listeners are told only when it changes.
        if (newScale < targetScale) {
            sceneScale.previous = targetScale;
            sceneScale.current = newScale;
            // Each overlay listener gets the scale's fraction, and only when the scale actually
            // dropped.
            for (ValueListener scaleListener : controller.overlays) {
                scaleListener.onValueChanged(controller.state.scale.fraction());
            }
        }
        ZalraNixView viewportController = gameView.getGameController();
        SceneState state = viewportController.state;
        // The viewport is set to the content width and the reduced height on every call, even when
        // the scale is unchanged, and then applied.
        state.scrollOffset = new FloatPoint(layoutWidth, layoutHeight);
        viewportController.applyViewport();
    }

    /**
     * Fills the view fields from the inflated layout and sets the click listeners of the four
     * buttons. It must run before setupPanel and onBoardReady; clearViews undoes the field part.
     */
    public void bindViews(View view) {
        gameView = view.findViewById(R.id.game_view);
        paletteView = view.findViewById(R.id.palette_view);
        slidingLayout = view.findViewById(R.id.sliding_layout);
        rootContainer = view.findViewById(R.id.root_container);
        paletteContainer = view.findViewById(R.id.palette_container);
        colorPicker = view.findViewById(R.id.color_picker);
        colorPickerTop = view.findViewById(R.id.color_picker_top);
        colorPickerBottom = view.findViewById(R.id.color_picker_bottom);
        closePickerButton = view.findViewById(R.id.close_picker_button);
        paletteSliderLayout = view.findViewById(R.id.palette_slider_layout);
        paletteSlider = view.findViewById(R.id.palette_slider);
        dragArea = view.findViewById(R.id.drag_area);
        placeholderImageView = view.findViewById(R.id.placeholder_image_view);
        toRecordButton = view.findViewById(R.id.to_record_button);
        animatedImage = view.findViewById(R.id.animated_image);
        backButton = view.findViewById(R.id.back_button);
        rootLayout = view.findViewById(R.id.root_layout);
        soundFragmentContainer = view.findViewById(R.id.sound_fragment);
        soundButton = view.findViewById(R.id.sound_button);
        view.findViewById(R.id.sound_button)
                .setOnClickListener(new ClickDispatcher2(this, 2));
        view.findViewById(R.id.button_buy)
                .setOnClickListener(new ClickDispatcher(this, 5));
        view.findViewById(R.id.close_picker_button)
                .setOnClickListener(new ColoringClickListener(this, 0));
        view.findViewById(R.id.back_button)
                .setOnClickListener(new TapActionListener(this, 3));

    }

    /**
     * Chooses the exit animation. It uses the card preview transition when the helper is
     * animatable and can be prepared; otherwise it sets a 300 ms fade on the fragment's return.
     * The editor is saved before either path.
     */
    public Completable prepareExit() {
        boolean isTransition = null != previewHelper
                && previewHelper.isAnimatable();
        if (isTransition) {
            // The helper is prepared at most once here. isTransition is then read again, so a
            // prepare that did not succeed falls back to the fade.
            if (!previewHelper.isPrepared())
                previewHelper.prepare();
            isTransition = previewHelper.isPrepared();
        }

        if (boardService != null) {
            boardService.save(null);
        }

        if (isTransition) {
            return previewHelper.createPreviewTransition(board, null);
        } else {
            setReturnTransition(new Fade(Fade.OUT)
                    .setDuration(300L));
            return Completable.complete();
        }
    }

    /**
     * Before layout the root reports a width of 0, so the screen width from the system display
     * metrics is used instead. For example, a root not yet laid out on a 1080 px screen gives
     * 1080.
     */
    public final int getContentWidth() {
        int width = rootLayout.getWidth();
        return width <= 0
                ? Resources.getSystem().getDisplayMetrics().widthPixels
                : width;
    }

    /**
     * Makes the game view opaque (setupPanel set it to 0) and removes the animated placeholder if
     * it is showing; otherwise it hides the preview card.
     */
    public void hidePlaceholder() {
        gameView.setAlpha(1.0F);
        if (placeholder != null && placeholder.imageView.getVisibility() == View.VISIBLE) {
            placeholder.imageView.clearAnimation();
            placeholder.imageView.setVisibility(View.GONE);
        } else {
            if (previewHelper != null) {
                previewHelper.hide();
            }
        }
    }

    /*
     * The palette tap of the older colouring screen (app.tasks.TaskDispatcher's default
     * onItemSelected) reads these; this app's palette tap is PaletteClickHandler.
     */
    public BoardEditor game;
    public boolean ignoreColorChange;
    public GradientView colorView;
    public ValueAnimator animator;
    public ColorSelector colorSelection;
    public final SoundEffectPlayer soundPlayer = SoundEffectPlayer.InstanceHolder.INSTANCE;

    /** The loading picture's animation; a shared board's fetch stops it when it ends (TaskCallback 6). */
    public final Playback playback = new Playback();

    /**
     * Clears the placeholder's animation without hiding it, so the image stays where it is.
     */
    public final class Playback {
        public void stop() {
            if (placeholder != null) {
                placeholder.imageView.clearAnimation();
            }
        }
    }

    /** The same as hidePlaceholder: the loading picture goes and the board shows. */
    public void hideProgress() {
        hidePlaceholder();
    }

    /**
     * Clears the flag and asks the fragment to hide its popup. It needs soundFragment, which
     * setupSoundAndBoards creates.
     */
    public void hideSoundFragment() {
        soundPanelVisible = false;
        soundFragment.hidePopup();
    }

    /**
     * Builds and starts the whole load. It fetches the board if missing, runs setupSoundAndBoards,
     * waits getLoadDelay ms on the computation scheduler, and takes the editor from
     * createBoardObservable through ColoringPresetHandler. It then runs TaskCallable 0 and
     * delivers the result on the main thread. Completable.defer holds each setup step back until
     * the step before it completes. The observer is stored in loadObserver, whose state startGame
     * reads.
     */
    @SuppressLint({"CheckResult", "AutoDispose"})
    public final void loadBoard() {
        Completable boardSingle = getBoardSingle();
        Completable boardAndSetup = boardSingle.andThen(Completable.defer(this::setupSoundAndBoards));

        long loadDelay = getLoadDelay();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }
        if (scheduler == null) {
            throw new NullPointerException("scheduler is null");
        }
        // With delayError false, only completion is delayed, by loadDelay milliseconds (0 by
        // default); an error passes straight through.
        Completable boardAndWait = new CompletableDelay(boardAndSetup, loadDelay, unit, scheduler, false);

        Single editorSingle = createBoardObservable();
        ColoringPresetHandler editorHandler = new ColoringPresetHandler(this);
        Completable loadAndSetup = boardAndWait
                .andThen(new SingleFlatMapCompletable<>(editorSingle, editorHandler));

        TaskCallable finishTask = new TaskCallable(this, 0);
        // observeOn moves only the terminal callbacks to the main thread; the earlier steps run
        // wherever their sources emit.
        Completable fullLoad = loadAndSetup.andThen(Completable.defer(finishTask)).observeOn(AndroidSchedulers.mainThread());

        Action onError = Functions.EMPTY_ACTION;
        ConsumerDispatcher onComplete = new ConsumerDispatcher(this, 5);
        CallbackCompletableObserver observer = new CallbackCompletableObserver(onComplete, onError);
        fullLoad.subscribe(observer);
        loadObserver = observer;
    }

    /**
     * A purchase made from the sound panel for a paid preset came back paid: the board's purchase
     * lock ends as after the board's own purchase (onActivityResult, 702 and 705).
     */
    public void checkPurchase() {
        exitPutPixelMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 702 and 705 are handled here. RESULT_OK (-1) ends the purchase lock
        // and pushes the saved account to the view model. Any other result asks the host to save,
        // but only while isSoundLoading is set. super is called in every case.
        if (requestCode == 702 || requestCode == 705) {
            if (resultCode == -1) {
                exitPutPixelMode();
                MainViewModel model = viewModel;
                Account account = accountRepository.getSavedAccount();
                model.account.setValue(account);
            } else if (isSoundLoading) {
                listener.onSaveRequested();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces; if either is missing, attaching throws before
        // any view exists.
        if (context instanceof GameFragmentListener) {
            listener = (GameFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GameFragmentListener");
        }
        if (context instanceof FragmentListener) {
            recordOpener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RecordOpener");
        }
    }

    @Override
    public final void onDestroy() {
        boardsLoader = null;
        releaseSoundController();
        super.onDestroy();
    }

    public CallbackCompletableObserver pendingObserver;

    @Override
    public void onDestroyView() {
        // finishEditing runs first, while boardService is still set, because the editor is dropped
        // further down.
        finishEditing();
        if (pendingObserver != null && !pendingObserver.isDisposed()) {
            pendingObserver.dispose();
        }

        // The delayed placeholder task is removed so it cannot build a placeholder for a view that
        // is gone.
        if (mainHandler != null && placeholderRunnable != null) {
            mainHandler.removeCallbacks(placeholderRunnable);
        }

        // Remove the panel listener
        if (panelStateListener != null) {
            SlidingUpPanelLayout layout = slidingLayout;
            synchronized (layout) {
                layout.removePanelSlideListener(panelStateListener);
            }
            panelStateListener = null;
        }

        if (paletteController != null) {
            paletteController.handler.removeCallbacksAndMessages(null);
            // The palette handler's queue is emptied and the overlay animation cancelled, so
            // neither reaches the views after this point.
            paletteController.overlay.animate().cancel();
        }

        if (previewHelper != null) {
            previewHelper.onDestroy();
        }
        colorPickerTop.setOnColorChangedListener(null);
        colorPickerBottom.setOnColorChangedListener(null);

        if (boardService != null) {
            boardService.listeners.clear();
            boardService = null;
        }

        gameView.controller.clearOverlays();

        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
        recordOpener = null;
    }

    @Override
    public final void onPause() {
        paused = true;
        pauseGame();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumeGame();
    }

    /**
     * Logs the board id (or "unknown") and the class, then runs setup in the order the screen
     * needs: repositories, the view model, the PUT_PIXEL_MODE flag and prepareBoard. The view
     * model is taken from the activity, so the host and the other fragments share it.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App.log("BoardId: "
                + ((getArguments() != null) && getArguments().getString("BOARD_ID") != null ? getArguments().getString("BOARD_ID") : "unknown")
                + " Class: " + getClass());
        initServices();
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        putPixelModeFlag = getArguments().getBoolean("PUT_PIXEL_MODE", false);
        prepareBoard();
    }

    /**
     * Shows the palette only for boards that are not animated, so board must already be set. The
     * recycler is configured once: an installed layout manager marks it done, so reloads keep the
     * same decoration and snap helper instead of adding more.
     */
    public void setupPaletteLayout() {
        paletteController.setPaletteVisible(!board.isAnimated());
        PaletteController controller = paletteController;
        if (controller.recyclerView.getLayoutManager() == null) {
            ExtraSpaceGridLayoutManager manager = new ExtraSpaceGridLayoutManager();
            manager.extraLayoutSpace = (int) DisplayUtils.dpToPx(400.0F);
            controller.recyclerView.setLayoutManager(manager);
            int itemWidth = controller.context.getResources()
                    .getDimensionPixelSize(R.dimen.palette_item_layout_width);
            int minPadding = controller.context.getResources()
                    .getDimensionPixelSize(R.dimen.palette_item_min_padding);
            DividerSpacingDecoration decoration = new DividerSpacingDecoration(itemWidth, minPadding);
            controller.recyclerView.addItemDecoration(decoration);
            // The list is left INVISIBLE until onBoardReady fades it in.
            controller.recyclerView.setVisibility(View.INVISIBLE);
            (controller.snapHelper = new PagingSnapHelper(minPadding)).attachToRecyclerView(controller.recyclerView);
            // The value 1 is RecyclerView.TOUCH_SLOP_PAGING, which selects the paging touch slop
            // from the view configuration.
            controller.recyclerView.setScrollingTouchSlop(1);
            ((SimpleItemAnimator) controller.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * With a delay of 0 the placeholder appears at once. Otherwise GameRunnable 5 is posted on the
     * main handler after getPlaceholderDelay ms (700 by default). onDestroyView removes the posted
     * task, and stopGameWork's clearing of the handler drops it too.
     */
    public final void loadPlaceholderOrBoard() {
        if (getPlaceholderDelay() == 0) {
            loadPlaceholders();
        } else {
            placeholderRunnable = new GameRunnable(this, 5);
            mainHandler.postDelayed(placeholderRunnable, getPlaceholderDelay());
        }
    }

    /**
     * Fetches the three repositories from AppServices with the application context, then lets a
     * subclass add its own through initRepositories.
     */
    public void initServices() {
        accountStore = AppServices.getCacheStore(App.getContext());
        accountRepository = AppServices.getAssetStore(App.getContext());
        presetRepository = AppServices.getFrameStore(App.getContext());
        initRepositories();
    }

    /**
     * This is false only when both loadObserver and pendingObserver are null or report isDisposed().
     */
    public final boolean isAnyLoading() {
        if (loadObserver == null || loadObserver.isDisposed()) {
            if (pendingObserver == null || pendingObserver.isDisposed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the board is already set, this completes at once. Otherwise loadBoardSource fetches the
     * board, and CallbackDispatcher 10 maps the result to the Completable that continues the
     * chain.
     */
    public final Completable getBoardSingle() {
        if (board != null) {
            return Completable.complete();
        } else {
            return new SingleFlatMapCompletable<>(loadBoardSource(), new CallbackDispatcher(this, 10));
        }
    }

    /**
     * Does nothing after onDetach has cleared the listener.
     */
    public void notifyListenerClose() {
        if (listener != null) {
            listener.onGameClosed();
        }
    }

    /**
     * The manager is cast to GridLayoutManager, so setupPaletteLayout must have installed it.
     * Positions are stored on the adapter before the refresh, and onPostLoad always runs, even
     * with no controller. BoardLoadCallback 0 calls it on each change of the board, which the
     * drawing screen takes in onBoardContentChanged (its selected frame and its thumbnail).
     */
    public void saveScrollPosition() {
        if (paletteController != null) {
            LinearLayoutManager manager = (GridLayoutManager) paletteController.recyclerView.getLayoutManager();
            PaletteViewAdapter adapter = (PaletteViewAdapter) paletteController.recyclerView.getAdapter();
            // Both positions are -1 (RecyclerView.NO_POSITION) when the list shows no items.
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            adapter.firstVisiblePosition = first;
            adapter.lastVisiblePosition = last;
            paletteController.recyclerView.getAdapter().notifyDataSetChanged();
        }
        onPostLoad();
        onBoardContentChanged();
    }

    /**
     * Regenerates the board's preview at the palette's current index, then counts down the game
     * loop's latch when both the loop and the latch exist.
     */
    public void updatePreview() {
        Board editedBoard = boardService.board;
        BoardPreviewGenerator.updatePreview(paletteController.getCurrentIndex(), editedBoard);
        if (gameView != null) {
            GameLoopThread thread = gameView.gameLoop;
            if (thread != null && thread.latch != null) {
                thread.latch.countDown();
            }
        }
    }

    public void onSlide(float slideOffset) {
        boardController.onPanelSlide(slideOffset);
    }

    /**
     * pauseGame and resumeGame are the entry points from onPause and onResume. pauseGame stops the
     * game work before it calls the subclass hook.
     */
    public void pauseGame() {
        stopGameWork();
        onGamePause();
    }

    public void resumeGame() {
        startGame();
    }

    public void reloadBoard() {
        this.loadBoard();
    }

    public void onSoundStateChanged(boolean isEnabled) {}

    public void onPostLoad() {}

    /**
     * By default, leaving put-pixel mode releases views.
     */
    public void onPutPixelModeExited() { releaseViews(); }

    public void setupColorPicker() {}

    public void releaseViews() {}

    public int getLoadDelay() {
        return 0;
    }

    /**
     * Returns 700 ms unless the SIMPLE_PLACEHOLDER argument is set, in which case it returns 0.
     */
    public int getPlaceholderDelay() {
        // No delay for the simple placeholder
        if (getArguments() != null && getArguments().getBoolean("SIMPLE_PLACEHOLDER", false)) {
            return 0;
        }
        return 700;
    }

    /**
     * How far the panel has risen above its collapsed height, rounded up. Offset 0 gives 0 and
     * offset 1 gives the full container height minus the panel height; for example, 800 and 200 at
     * 0.25 give ceil(150) = 150.
     */
    public final int getPanelOffsetPixels(float slideOffset) {
        return (int) Math.ceil(
                slideOffset * (paletteContainer.getHeight() - slidingLayout.getPanelHeight()));
    }

    /**
     * Supplies the editor stream that loadBoard passes to ColoringPresetHandler after the board
     * and sound setup.
     */
    public abstract Single createBoardObservable();

    public void initSoundPanelHook() {}

    /**
     * True when the holder's paid icon is GONE; setupPanel uses the result as the palette's
     * visibility.
     */
    public boolean isItemHidden(BoardsListAdapter.BoardViewHolder holder) {
        return holder.paidIcon.getVisibility() == View.GONE;
    }

    /**
     * True when loadObserver exists and reports isDisposed().
     */
    public final boolean isLoadingBoard() {
        return loadObserver != null && loadObserver.isDisposed();
    }

    /**
     * getBoardSingle uses this only while board is still null.
     */
    public abstract Single<Board> loadBoardSource();

    /** Set while the screen itself changes the colour picker, so the picker's callbacks ignore it. */
    public boolean isLoading;

    /**
     * The steps once the editor is set: the board is bound to the views, the subclass reacts to
     * the loaded board, and the screen is ready for play.
     */
    public void updateControls() {
        onBoardReady();
        onBoardLoaded();
        initSoundPanel();
    }

    /** Runs at the end of onViewCreated; the default creates the board controller. */
    public void prepareBoard() {
        createBoardController();
    }

    public void createBoardController() {
    }

    public void onBoardLoaded() {
    }

    public void initSoundPanel() {
    }

    /** Runs at the end of initServices for the repositories of a subclass. */
    public void initRepositories() {
    }

    /** Runs at the end of setupPanel. */
    public void setupEraser() {
    }

    public void setupPaletteController() {
        setupPanel();
    }

    public void updatePaletteLayout() {
        paletteController.resetLayout(false);
    }

    /** The loading picture has ended its cycle: it goes and the board shows. */
    public void onGameViewReady() {
        hidePlaceholder();
    }

    public void onGameStart() {
    }

    public void onGameStop() {
    }

    public void onGamePause() {
    }

    /** Runs when the view goes, before the editor is dropped. */
    public void finishEditing() {
    }

    public void saveBoard() {
    }

    public void onBoardContentChanged() {
    }

    public void onPaletteChanged() {
    }

    public void onExtraControlsShown() {
    }

    public void onExtraControlsHidden() {
    }

    public void showAnimationHeader() {
    }

    /** The load without a card transition: the board is fetched and the game set up at once. */
    public Completable initGame() {
        // Only fetches the board when it is missing. Unlike loadBoard, it runs no setup and
        // subscribes to nothing itself.
        return getBoardSingle();
    }

    /**
     * The load without a card transition. The loading picture shows at once: the editor's
     * readiness waits for its cycle and then tells onGameViewReady.
     */
    public void showGameImmediately() {
        // The placeholder starts before the load is subscribed, without the delay that
        // loadPlaceholderOrBoard applies.
        loadPlaceholders();
        loadBoard();
    }

    /**
     * This and getPanelOffset are public names for getContentWidth and getPanelOffsetPixels, and
     * return the same results.
     */
    public final int getGameWidth() {
        return getContentWidth();
    }

    public final int getPanelOffset(float slideOffset) {
        return getPanelOffsetPixels(slideOffset);
    }

    /**
     * The message is shown only when the host is a ThemedActivity; otherwise it is dropped.
     */
    public void showError(String message) {
        Activity activity = getActivity();
        if (activity instanceof ThemedActivity) {
            ((ThemedActivity) activity).showErrorMessage(message);
        }
    }

    /** The back button closes the game. */
    public void onActionClick() {
        notifyListenerClose();
    }

    public final void showSoundFragment() {
        showSoundPanel();
    }

    /** The palette went back to its original colours. */
    public void refreshPalette() {
        onPaletteChanged();
    }
}
