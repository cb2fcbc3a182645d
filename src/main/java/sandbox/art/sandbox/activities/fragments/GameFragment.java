/*
 * Shows one coloring board inside a pager and drives its palette panel, color picker, sound
 * controls and purchase gating. Setup waits for the shared boards map, finds the board named by
 * the BOARD_ID argument, and wires the palette list, repositories, sound fragment and shared-model
 * observers. Each time the page becomes visible, onShown schedules a hint: after 700 ms it opens
 * the board, loads the account and decides whether drawing must be gated by a purchase. It then
 * builds a DefaultBoardService and binds it to the game view and palette adapter. Sliding the
 * panel up turns the palette into a color picker whose edits switch the board to a custom palette,
 * and they are saved when the panel collapses. Hiding or pausing the page saves the board and
 * pauses the game view.
 */
package sandbox.art.sandbox.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scurab.android.colorpicker.GradientView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.AutoDrawController;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.RecordActivity;
import sandbox.art.sandbox.activities.SlidingPanel;
import sandbox.art.sandbox.activities.TouchTrackingActivity;
import sandbox.art.sandbox.activities.controllers.BuyButtonController;
import sandbox.art.sandbox.activities.fragments.drawing.controllers.PaletteController;
import sandbox.art.sandbox.activities.fragments.models.SharedModel;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.adapters.AnimatedPreviewLoader;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.adapters.decorations.PaletteItemDecoration;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.application.App;
import sandbox.art.sandbox.application.EventBusProvider;
import sandbox.art.sandbox.events.HintEvent;
import sandbox.art.sandbox.events.PutPixelEvent;
import sandbox.art.sandbox.game.GameManager;
import sandbox.art.sandbox.game.GameSurfaceView;
import sandbox.art.sandbox.game.OnDrawListener;
import sandbox.art.sandbox.repositories.AccountRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.EventRepository;
import sandbox.art.sandbox.repositories.RepositoryProvider;
import sandbox.art.sandbox.repositories.RxSchedulers;
import sandbox.art.sandbox.repositories.UserRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.services.BoardService;
import sandbox.art.sandbox.services.DefaultBoardService;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.stats.BoardEvent;
import sandbox.art.sandbox.stats.StatsTracker;
import sandbox.art.sandbox.user_events.UserEvents;
import sandbox.art.sandbox.user_events.entety.ChanelType;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import app.core.common.util.DimensionUtils;
import sandbox.art.sandbox.utils.ScreenUtils;
import sandbox.art.sandbox.views.Waves;

import timber.log.Timber;

/**
 * Most collaborators (repositories, buyController, gameManager, board) are assigned inside the
 * boards observer in onViewCreated, so callbacks that arrive before that observer runs see them as
 * null.
 */
public class GameFragment extends BaseBoardFragment
        implements AutoDrawController.Listener, SlidingPanel.Listener, SoundFragmentListener {
    /**
     * Negative button of the discard-changes dialog: it only dismisses, so the custom palette
     * stays in use.
     */
    private static void onDiscardChangesCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Success callback of the palette save made when the panel collapses; the acknowledged model
     * is not used.
     */
    private static void onModelAcknowledged(AcknowledgedModel model) {
    }

    protected BoardService boardService;
    protected PaletteViewAdapter paletteAdapter;
    protected PaletteController paletteController;
    /**
     * True while the animated preview is shown in place of the game view; showAnimatedImage sets
     * it and updateAnimatedImage clears it.
     */
    boolean imageVisible;
    /**
     * True for every panel state except COLLAPSED; ANCHORED never reaches the assignment because
     * it is redirected to COLLAPSED first.
     */
    boolean panelExpanded;
    boolean animationStarted;
    SharedModel sharedModel;
    protected boolean paused;
    GameManager gameManager;
    private AutoDrawController touchListener;
    private boolean boardOpened;
    private boolean visibleToUser;
    private LoadingAnimationHelper animationHelper;
    /**
     * Palette position the color picker is editing; edits apply only when it is above 0, so
     * position 0 is never recolored.
     */
    private int selectedPaletteIndex;
    /**
     * Written in onAccountLoaded from a repository callback and read by touch and draw handlers.
     * When set, drawing is blocked and the buy button is shown.
     */
    private volatile boolean purchaseRequired;
    /**
     * When set, each pixel touch opens InAppActivity instead of drawing (see onPixelTouch).
     */
    private volatile boolean showInAppPurchase;
    private volatile UserRepository userRepository;
    private volatile BoardsRepository boardsRepository;
    private volatile AccountRepository accountRepository;
    private volatile EventRepository eventRepository;
    private BuyButtonController buyController;
    /**
     * Bound to the looper of the thread that constructs the fragment. It is shared by the delayed
     * hint post and by palette scroll retries, and removeCallbacksAndMessages(null) in
     * scrollToPalette and onPause clears both kinds at once.
     */
    private Handler handler = new Handler();
    /**
     * Remembers the layout that already received the slide listener, so rebinding a board service
     * does not add a second one.
     */
    private SlidingUpPanelLayout panelListenerLayout;
    /**
     * Raised around programmatic colorPickerTop.setColor calls so that a color callback fired
     * during the call is not taken as a user edit.
     */
    private boolean updatingPicker;
    /**
     * Set once a board service is bound and cleared by disableTouch; showPaletteSlider re-enables
     * panel touch only while it is true.
     */
    private boolean paletteReady;
    private boolean soundPanelOpen;
    private Board board;
    /**
     * The 700 ms timer that calls openBoard. Non-null means a hint was already scheduled for this
     * showing, which keeps onShown from scheduling another.
     */
    private Disposable hintDisposable;
    private SoundFragment soundFragment;
    /**
     * Target alpha of the animated preview: 1 when reached through auto-draw completion, 0.5
     * otherwise.
     */
    private float imageAlpha;
    /**
     * Zero-saturation filter built on first use and reused for later gray-scale previews.
     */
    private ColorMatrixColorFilter grayFilter;
    /**
     * The single animator behind the sound icon; cancelSoundAnimator runs before every replacement
     * so two animators never drive the button.
     */
    private ValueAnimator soundAnimator;
    /**
     * Subscription that builds the board service; disposed when the page is hidden so a late
     * result is not bound.
     */
    private Disposable boardDisposable;

    @BindView(R.id.game_view)
    protected GameSurfaceView gameView;

    @BindView(R.id.placeholder_image_view)
    protected ImageView placeholderImageView;

    @BindView(R.id.animated_image)
    protected SimpleDraweeView animatedImage;

    @BindView(R.id.root_container)
    protected RelativeLayout rootContainer;

    @BindView(R.id.root_layout)
    protected RelativeLayout rootLayout;

    @BindView(R.id.sliding_layout)
    protected SlidingUpPanelLayout slidingUpPanelLayout;

    @BindView(R.id.palette_container)
    protected RelativeLayout paletteContainer;

    @BindView(R.id.palette_view)
    protected RecyclerView paletteView;

    @BindView(R.id.color_picker)
    protected RelativeLayout colorPicker;

    @BindView(R.id.color_picker_top)
    protected GradientView colorPickerTop;

    @BindView(R.id.color_picker_bottom)
    protected GradientView colorPickerBottom;

    @BindView(R.id.close_picker)
    protected Button closePickerButton;

    @BindView(R.id.button_buy)
    protected Button buyButton;

    @BindView(R.id.buy_waves)
    protected Waves buyWaves;

    @BindView(R.id.next_button)
    protected Button nextButton;

    @BindView(R.id.back_button)
    protected Button backButton;

    @BindView(R.id.button_record)
    protected Button recordButton;

    @BindView(R.id.auto_draw_button)
    protected ImageButton autoDrawButton;

    @BindView(R.id.auto_draw_waves)
    protected Waves autoDrawWaves;

    @BindView(R.id.drag_area)
    protected View dragArea;

    @BindView(R.id.palette_slider)
    protected View paletteSlider;

    @BindView(R.id.button_sound)
    protected ImageButton soundButton;

    @BindView(R.id.palette_slider_layout)
    protected LinearLayout paletteSliderLayout;

    @BindView(R.id.sound_layout)
    protected FrameLayout soundFragmentLayout;

    /**
     * Ignored until the sound fragment exists and applySounds has marked sound available. Opening
     * makes the container visible before showing the fragment. Closing only asks the fragment to
     * hide, and the container is set to GONE later in onSoundPanelClosed.
     */
    @OnClick
    protected void onClickSound() {
        if (soundFragment == null || ! paletteController.soundAvailable) {
            return;
        }

        if (! soundPanelOpen) {
            soundPanelOpen = true;
            soundFragmentLayout.setVisibility(View.VISIBLE);
            soundFragment.show();
        } else {
            soundPanelOpen = false;
            soundFragment.hide();
        }
    }

    /**
     * All setup waits for the first non-null boards map. The observer removes itself at that
     * point, so later map updates do not repeat setup. If BOARD_ID is not in the map, an error is
     * shown and nothing else is initialized.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedModel = ViewModelProviders.of(getActivity()).get(SharedModel.class);
        Observer<Map<String, Board>> observer = new Observer<Map<String, Board>>() {
            @Override
            public void onChanged(Map<String, Board> boards) {
                if (boards == null) {
                    return;
                }
                // Removing the observer inside onChanged makes this a one-shot setup even though
                // the LiveData may emit again.
                sharedModel.boards.removeObserver(this);
                board = boards.get(getArguments().getString("BOARD_ID"));
                if (board == null) {
                    showError(getString(R.string.default_error_text));
                    return;
                }
                hidePaletteSlider();
                // Animated boards always get panel touch disabled. Static boards get it disabled
                // only when paid, without an active subscription and with fewer than 10 non-zero
                // pixels colored, the same test onAccountLoaded applies. For example, a paid board
                // with 3 colored pixels and no subscription starts with the panel locked.
                if (!board.isAnimated()) {
                    Board board = GameFragment.this.board;
                    boolean isLowPriced = board != null && board.isPaid() && sharedModel.account.getValue() != null && ! sharedModel.account.getValue().isSubscriptionActive() &&
                            GameFragment.this.board.getStat().getNonZeroPixelsColored() < 10;
                    if (isLowPriced) {
                        disableTouch();
                    }
                }
                else {
                    disableTouch();
                }
                // Static boards get the 72 dp panel with the slider visible; animated boards get
                // 60 dp with the slider hidden.
                boolean horizontal = !board.isAnimated();

                paletteContainer.setBackgroundColor(getResources().getColor(R.color.palette_background));
                layoutPalette();

                setDragAreaHeight(0);
                setPanelHeightAnimated(horizontal);

                // The game view stays transparent until a board service is bound in
                // onBoardServiceReady or showBoardService.
                gameView.setAlpha(0.0f);

                final Context context = getContext();

                // A one-row horizontal grid. It starts invisible and is faded in the first time
                // bindBoardService runs.
                GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
                paletteView.setLayoutManager(layoutManager);
                paletteView.addItemDecoration(new PaletteItemDecoration());
                paletteView.setVisibility(View.INVISIBLE);
                ((DefaultItemAnimator) paletteView.getItemAnimator()).setSupportsChangeAnimations(false);

                // openBoard and createBoardService depend on these assignments, so the hint timer
                // must not fire before this observer has run.
                boardsRepository = RepositoryProvider.getBoardsRepository(App.getContext());
                accountRepository = RepositoryProvider.getAccountRepository(App.getContext());
                userRepository = RepositoryProvider.getUserRepository(App.getContext());
                eventRepository = new EventRepository(App.getContext());
                sharedModel.settings.observe(GameFragment.this, GameFragment.this::onBoardIdPairChanged);

                buyController = new BuyButtonController(buyButton, buyWaves, userRepository);

                // Pressing the button starts auto-draw and releasing or cancelling stops it (see
                // onAutoDrawTouch).
                autoDrawButton.setOnTouchListener(GameFragment.this::onAutoDrawTouch);

                notifyActivityTouch();

                Activity activity = getActivity();
                if (activity != null) {
                    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }

                gameManager = GameManager.getInstance();
                // The null check keeps a recreated view from adding a second sound fragment to the
                // child manager.
                if(soundFragment == null) {
                    soundFragment = SoundFragment.newInstance();
                    getChildFragmentManager().a().b(R.id.sound_fragment, soundFragment).e();
                }
                // These three observers feed the sound fragment and icon. Sound lists also decide
                // whether onClickSound does anything.
                sharedModel.coloringPreset.observe(GameFragment.this, GameFragment.this::applySoundPreset);
                sharedModel.coloringPresets.observe(GameFragment.this, GameFragment.this::applySounds);
                sharedModel.soundIconState.observe(GameFragment.this, GameFragment.this::updateSoundIcon);

                // While a purchase is required, any callback from the game controller blocks
                // drawing again and re-shows the buy button.
                gameView.getGameController().setListener(surface -> {
                    if (purchaseRequired) {
                        gameView.getGameController().setBlocked(true);
                        buyController.show();
                    }
                });
            }
        };
        // Bound to the fragment's lifecycle, so no board lookup happens after the fragment is
        // destroyed.
        sharedModel.boards.observe(this, observer);
    }

    /**
     * Sends only when the shared hints value and its source are both present. It starts the
     * service with a one-element list holding BOARD_ID on the HINT channel.
     */
    private void sendHintEvent() {
        if (sharedModel.hints.getValue() != null && sharedModel.hints.getValue().getSrc() != null) {
            UserEventIntentService.start(getActivity(), Collections.singletonList((String) getArguments().get("BOARD_ID")),
                    ChanelType.HINT, sharedModel.hints.getValue().getSrc());
        }
    }

    /**
     * When the page becomes visible, onShown runs only if the view exists; otherwise onResume runs
     * it later through visibleToUser. Hiding cancels a pending board-service build, stops the
     * loading animation, saves the board, pauses the game view and detaches the sound listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (getView() != null) {
                onShown();
            }
        } else {
            if (boardDisposable != null && ! boardDisposable.isDisposed()) {
                boardDisposable.dispose();
            }
            if (animationHelper != null) {
                animationHelper.view.clearAnimation();
            }
            if (boardService != null) {
                boardService.save(null);
            }
            // Clearing boardOpened together with the timer means the next showing reschedules the
            // hint and opens the board again instead of just resuming the game view.
            if(hintDisposable != null) {
                hintDisposable.dispose();
                boardOpened = false;
                hintDisposable = null;
            }
            if (gameView != null) {
                gameView.pause();
                gameView.setBoardIsReady(false);
            }
            if(soundFragment != null) {
                soundFragment.listener = null;
            }
        }
    }

    /**
     * A null preset clears the selection in the sound fragment; otherwise the fragment selects the
     * preset by id.
     */
    private void applySoundPreset(ColoringPreset preset) {
        if (preset == null) {
            soundFragment.clearPreset();
        } else {
            soundFragment.selectPreset(preset.getId());
        }
    }

    /**
     * A non-null list enables sound on the palette controller and makes this fragment the sound
     * listener. A null list disables sound, which makes onClickSound a no-op.
     */
    private void applySounds(List sounds) {
        if (sounds != null) {
            paletteController.setSoundAvailable(true);
            soundFragment.listener = this;
            soundFragment.setSounds(sounds);
        } else {
            paletteController.setSoundAvailable(false);
        }
    }

    /**
     * Null states are ignored. The two loading states pulse the button's alpha, DISABLED shows the
     * mute icon and ENABLED cycles the step icons.
     */
    private void updateSoundIcon(SoundIconState state) {
        if (state == null) {
            return;
        }

        switch (state) {
            case LOADING_PRESETS:
                startPresetsLoading(true);
                break;
            case LOADING_PRESET:
                startPresetsLoading(false);
                break;
            case DISABLED:
                setSoundEnabled(false);
                break;
            case ENABLED:
                setSoundEnabled(true);
                break;
        }

    }

    /**
     * Alpha is reset to 1 because the loading animators leave the button partly transparent. When
     * enabled, a one-second 0-to-1 animator repeats forever in reverse, so the icon steps up and
     * back down continuously.
     */
    private void setSoundEnabled(boolean enabled) {
        cancelSoundAnimator();
        soundButton.setAlpha(1f);
        if(enabled) {
            soundButton.setImageResource(R.drawable.icon_sound_step_0);
            soundAnimator = ValueAnimator.ofFloat(0f, 1f);
            soundAnimator.setDuration(1000).setRepeatCount(ValueAnimator.INFINITE);
            soundAnimator.setRepeatMode(ValueAnimator.REVERSE);
            soundAnimator.addUpdateListener(this::onSoundStepUpdate);
            soundAnimator.start();
        } else {
            soundButton.setImageResource(R.drawable.icon_sound_mute);
        }
    }

    /**
     * The animated value is split into thirds: 0.2 gives step 0, 0.5 gives step 1 and 0.8 gives
     * step 2. Reverse repeat then plays 0, 1, 2, 1, 0.
     */
    private void onSoundStepUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();

        int resource;
        if(value > 0.66f) {
            resource = R.drawable.icon_sound_step_2;
        } else if(value > 0.33f) {
            resource = R.drawable.icon_sound_step_1;
        } else {
            resource = R.drawable.icon_sound_step_0;
        }
        soundButton.setImageResource(resource);
    }

    private void startPresetsLoading(boolean startAnimation) {
        cancelSoundAnimator();
        if(startAnimation) {
            soundButton.setImageResource(R.drawable.icon_sound_presets_loading);
        } else {
            soundButton.setImageResource(R.drawable.icon_sound_step_0);
        }
        // Alpha pulses between 1 and 0.5 every 300 ms, reversing each time, until the next state
        // replaces the animator.
        soundAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        soundAnimator.setDuration(300).setRepeatCount(ValueAnimator.INFINITE);
        soundAnimator.setRepeatMode(ValueAnimator.REVERSE);
        soundAnimator.addUpdateListener(this::onSoundAlphaUpdate);
        soundAnimator.start();
    }

    private void onSoundAlphaUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        soundButton.setAlpha(value);
    }

    /**
     * Update listeners are removed before cancelling so the old animator no longer touches the
     * button. The field is then cleared so that onShown and onPause ignore it.
     */
    private void cancelSoundAnimator() {
        if(soundAnimator != null) {
            soundAnimator.removeAllUpdateListeners();
            soundAnimator.cancel();
            soundAnimator = null;
        }
    }

    /**
     * Only a successful InAppActivity result is handled. It unlocks drawing first, then tracks the
     * purchase on the HINT channel when the result carries a purchase extra. The extra is cast
     * directly to UserEventModel.Purchase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == InAppActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                resetGameState();
                if (data != null && data.hasExtra(InAppActivity.EXTRA_PURCHASE)) {
                    Serializable serializableExtra = data.getSerializableExtra(InAppActivity.EXTRA_PURCHASE);

                    UserEventModel.Purchase purchase = (UserEventModel.Purchase) serializableExtra;

                    UserEvents.trackPurchase(board.getId(), ChanelType.HINT, purchase);
                }
            }
        }
    }


    /**
     * Undoes both gating modes: it clears the flags, unblocks the game controller, removes the
     * draw listener that redirected touches to the purchase screen, and hides the buy button.
     */
    private void resetGameState() {
        purchaseRequired = false;
        showInAppPurchase = false;
        gameView.getGameController().setBlocked(false);
        gameView.setOnDrawListener(null);
        buyController.hide();

    }

    /**
     * Can be reached from both onResume and setUserVisibleHint, hence the isRegistered check
     * before registering on the event bus. An already opened board is just resumed. Otherwise a
     * hint is scheduled once the board is known and no timer is pending.
     */
    private void onShown() {
        if (!EventBusProvider.get().isRegistered(this)) {
            EventBusProvider.get().register(this);
        }
        if (soundAnimator != null && soundAnimator.isPaused()) {
            soundAnimator.resume();
        }
        if(soundFragment != null) {
            soundFragment.listener = this;
        }
        if (boardOpened) {
            gameView.resume();
        }
        if (!boardOpened && hintDisposable == null) {
            if (board != null) {
                scheduleHint();
            }
        }
    }

    /**
     * Steps in order: the hint event is sent at once, VIEWED is posted after 500 ms, the board
     * opens after 700 ms on the main thread, and the loading animation starts now.
     * showBoardService waits for that animation to finish.
     */
    private void scheduleHint() {
        sendHintEvent();
        handler.postDelayed(this::postHintEvent, 500);
        hintDisposable = Completable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::openBoard);
        animationHelper.start();
    }

    private void postHintEvent() {
        EventBusProvider.get().post(new HintEvent(getArguments().getString("BOARD_ID"), HintEvent.Action.VIEWED));
    }

    /**
     * The board is copied to a local so the account callback works on the board that was open when
     * the request was made.
     */
    private void openBoard() {
        boardOpened = true;
        Board board1 = board;
        StatsTracker.track(board1.getId(), BoardEvent.ACTION.BOARD_OPENED);
        eventRepository.getAccount((account, throwable) -> onAccountLoaded(board1, account, throwable));
    }

    /**
     * Back writes 2 and next writes 1 to the shared counter; this fragment does not read the
     * counter itself.
     */
    @OnClick
    public void onClickBack() {
        sharedModel.setCounter(Integer.valueOf(2));
    }

    @OnClick
    public void onClickNext() {
        sharedModel.setCounter(Integer.valueOf(1));
    }

    /**
     * Delivered on the main thread. The null check covers events that arrive after onShown
     * registered the fragment but before setup created the buy controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPutPixelEvent(PutPixelEvent event) {
        if(buyController != null) {
            buyController.onPixelPut();
        }
    }

    /**
     * Ignored until a board service with a board exists and the fragment is attached to an
     * activity.
     */
    @OnClick
    protected void onClickBuyButton() {
        if (boardService == null || boardService.getBoard() == null || getActivity() == null) {
            return;
        }
        InAppActivity.start(this, boardService.getBoard().getId());
    }

    /**
     * Saves first, then attaches the sliding-panel listener that onPause removes. onShown runs
     * only if the pager already marked this page visible.
     */
    @Override
    public void onResume() {
        Timber.a("onResume");
        if (boardService != null) {
            boardService.save(null);
        }
        gameView.setSlidingPanelListener(this);
        if (visibleToUser) {
            onShown();
        }
        paused = false;
        super.onResume();
    }

    /**
     * Registered after the board lookup succeeds, so this.board is non-null when it runs. A null
     * pair is ignored.
     */
    private void onBoardIdPairChanged(Pair boardIdPair) {
        if (boardIdPair == null) {
            return;
        }
        boolean modified = Objects.equals(boardIdPair.first, this.board.getId());
        if (!modified) {
            return;
        }
    }

    /**
     * Returns true so the button consumes every event. On press, the game view is shown, the
     * preview hidden, zoom reset and the shared flag raised before auto-draw starts. On release or
     * cancel, auto-draw stops and the flag is lowered only if the panel is collapsed, matching
     * onPanelStateChanged.
     */
    private boolean onAutoDrawTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            gameView.setAlpha(1f);
            animatedImage.setVisibility(View.GONE);
            gameView.getGameController().resetZoom();
            sharedModel.setFlag(true);
            touchListener.start();
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
            touchListener.stop();
            if (!panelExpanded) {
                sharedModel.setFlag(false);
            }
        }
        return true;
    }

    /**
     * Posting to rootContainer delays loading until after layout, since the preview height is
     * taken from the container's measured size.
     */
    private void scheduleAnimation(boolean viaAutoDraw) {
        rootContainer.post(() -> loadAnimatedPreview(viaAutoDraw));
    }

    /**
     * Returns early when the fragment is detached, no board is bound or the board does not allow
     * animation. The preview is made square by using the smaller side, so a 1080 x 1500 container
     * gives a height of 1080. The gray board preview serves as placeholder, and the
     * zero-saturation filter is applied only when gray-scale animation is allowed.
     */
    private void loadAnimatedPreview(boolean viaAutoDraw) {
        if (! isAdded() || boardService == null || boardService.getBoard() == null || ! boardService.getBoard().isAllowedAnimation()) {
            return;
        }
        imageAlpha = viaAutoDraw ? 1f : 0.5f;
        animatedImage.setController(null);
        animatedImage.getHierarchy().e();

        animatedImage.setAlpha(0f);

        animatedImage.getLayoutParams().height = Math.min(rootContainer.getWidth(), rootContainer.getHeight());

        if (board.getPreviewGray() != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), board.getPreviewGray());
            animatedImage.getHierarchy().b(drawable);
        }
        AnimatedPreviewLoader imageAdapter =
                new AnimatedPreviewLoader(animatedImage, false);
        ColorMatrixColorFilter filter = null;
        boolean supportsGrayScale = boardService.getBoard().isAllowedGrayScaleAnimation();
        if (supportsGrayScale) {
            if (grayFilter == null) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                grayFilter = new ColorMatrixColorFilter(matrix);
            }
            filter = grayFilter;
        }
        imageAdapter.load(boardService.getBoard(), filter, this::showAnimatedImage);
    }

    /**
     * Nothing changes if the preview is already shown at the target alpha, or if loading has not
     * yet set a controller (loadAnimatedPreview clears it first). Otherwise the preview replaces
     * the game view.
     */
    final void showAnimatedImage() {
        if (imageVisible && Float.compare(imageAlpha, animatedImage.getAlpha()) == 0) {
            return;
        }
        if (animatedImage.getController() == null) {
            return;
        }
        imageVisible = true;
        animatedImage.setAlpha(imageAlpha);
        animatedImage.setVisibility(View.VISIBLE);
        gameView.setAlpha(0f);
    }

    /**
     * On an error or missing account, the flags stay unchanged and no board service is built. A
     * paid board with no subscription and fewer than 10 colored pixels is gated: with the buy
     * button enabled, drawing is blocked behind it; otherwise each touch opens the purchase
     * screen. For example, 5 colored pixels with the button disabled sets showInAppPurchase. The
     * else branch clears only showInAppPurchase, so a purchaseRequired set earlier stays set.
     */
    private void onAccountLoaded(Board board, Account account, Throwable t) {
        if (t != null || account == null) {
            return;
        }

        // Paid board without subscription and with almost nothing colored yet
        if (!purchaseRequired && board.isPaid() && !account.isSubscriptionActive() &&
                board.getStat().getNonZeroPixelsColored() < 10) {
            if (RepositoryProvider.getUserRepository(App.getContext()).isBuyButtonEnabled()) {
                purchaseRequired = true;
            } else {
                showInAppPurchase = true;
            }
        } else {
            showInAppPurchase = false;
        }
        // The board service is built through a single that RxSchedulers.applySingle wraps, and the
        // disposable is kept so that hiding the page can cancel the build.
        boardDisposable = io.reactivex.w.b(() -> createBoardService(board))
                .a(RxSchedulers.applySingle()).a(s -> onBoardServiceReady(account, s), Timber::a);
    }

    private DefaultBoardService createBoardService(Board board) {
        return new DefaultBoardService(board, boardsRepository, accountRepository, false);
    }

    /**
     * If the loading animation is still running, binding is deferred to showBoardService, which
     * also checks visibility and starts the reveal. Otherwise the service is bound at once without
     * that step. The account reaches the shared model in both cases.
     */
    private void onBoardServiceReady(Account account, DefaultBoardService service) {
        boardService = service;
        BoardService s = boardService;
        if(animationHelper.isRunning()) {
            animationHelper.doOnFinish(() -> showBoardService(s));
        } else {
            gameView.setAlpha(1);
            attachDrawListener();
            bindBoardService(s);
        }
        sharedModel.setAccount(account);
    }

    /**
     * Returns true, consuming the touch, only in the in-app purchase mode; each such touch opens
     * the purchase screen for the board.
     */
    private boolean onPixelTouch(String boardId, MotionEvent motionEvent) {
        if (showInAppPurchase) {
            InAppActivity.start(this, boardId);
            return true;
        }
        return false;
    }

    /**
     * The save callback may arrive off the main thread, so opening the record screen is moved to
     * the UI thread. Nothing happens if the fragment has no activity.
     */
    private void onRecordRequested(final boolean viaAutoDraw) {
        Runnable action = () -> openRecordActivity();
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * The record screen opens only from the save callback, so it sees the board after saving.
     */
    @OnClick
    public void onClickRecord() {
        boardService.save(this::onRecordRequested);
    }

    /**
     * Skips if the activity is gone or finishing. The gray preview is passed as a placeholder only
     * when it exists and has not been recycled, because a recycled bitmap cannot be drawn.
     */
    private void openRecordActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.putExtra("BOARD_ID", boardService.getBoard().getId());
        intent.putExtra("ANIMATED_BOARD", boardService.getBoard().isAnimated());
        intent.putExtra("USER_EVENT_CHANEL_TYPE", ChanelType.HINT);

        Bitmap placeholderImage = boardService.getBoard().getPreviewGray();
        if (placeholderImage != null && ! placeholderImage.isRecycled()) {
            intent.putExtra("PLACEHOLDER_IMAGE", placeholderImage);
        }

        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Runs for a completed board: it resets zoom and locks the game view. Animated boards also get
     * a full-alpha preview after 350 ms.
     */
    private void prepareAnimation() {
        animationStarted = true;
        gameView.getGameController().resetZoom();
        if (boardService.getBoard().isAnimated()) {
            rootContainer.postDelayed(this::startAnimatedReveal, 350);
        }
        gameView.setLocked(true);
    }

    private void startAnimatedReveal() {
        scheduleAnimation(true);
    }

    private void onPaletteItemClick(View view, final Integer index) {
        selectPaletteColor(index);
    }

    private void onPaletteItemLongClick(View view, final Integer index) {
        selectPaletteColor(index);
    }

    /**
     * The visibility test is taken before scrolling so it reflects the list as it was. A different
     * index is selected through scrollToPalette, and nothing more happens during a smooth scroll.
     * If the picked item is the last visible one, the list scrolls about a page further. For
     * example, first 3, last 9 and index 9 give target 9 + 9 - 3 - 1 = 14. Off-screen items are
     * scrolled to directly.
     */
    @Override
    public final void onColorPicked(final int paletteIndex) {
        final GridLayoutManager layoutManager = (GridLayoutManager) paletteView.getLayoutManager();
        boolean inVisibleRange = paletteIndex >= layoutManager.findFirstVisibleItemPosition() && paletteIndex <= layoutManager.findLastVisibleItemPosition();
        if (paletteAdapter.selectedPosition != paletteIndex) {
            scrollToPalette(paletteIndex);
        }

        if (layoutManager.isSmoothScrolling()) {
            return;
        }

        if (layoutManager.findLastVisibleItemPosition() == paletteIndex) {
            paletteView.smoothScrollToPosition(paletteIndex + layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() - 1);
        } else if (!inVisibleRange) {
            paletteView.smoothScrollToPosition(paletteIndex);
        }
    }

    @Override
    public final boolean isPanelExpanded() {
        return panelExpanded;
    }

    /**
     * Clearing hiddenPositions lets onPanelStateChanged set them again for the collapsed state.
     */
    @Override
    public final void collapsePanel() {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        paletteAdapter.hiddenPositions = null;
    }

    /**
     * The default game layout is inserted at index 0 of root_container, under the other children,
     * before binding, so that views from both layouts are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hint, container, false);
        RelativeLayout rootContainer = (RelativeLayout) view.findViewById(R.id.root_container);
        View inflate = getLayoutInflater().inflate(R.layout.game_layout_default, null);
        rootContainer.addView(inflate, 0);

        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Clearing every pending callback keeps at most one retry queued. Clicking the holder runs the
     * adapter's click listener, which selects the color through onPaletteColorSelected. If the
     * item has no holder yet, the call is retried on the next loop.
     */
    private void scrollToPalette(final int paletteIndex) {
        handler.removeCallbacksAndMessages(null);
        RecyclerView.ViewHolder holder = paletteView.findViewHolderForAdapterPosition(paletteIndex);
        if (holder != null) {
            holder.itemView.performClick();
        } else {
            // The item is not laid out yet, retry on the next loop
            handler.post(() -> scrollToPaletteDelayed(paletteIndex));
        }
    }

    private void scrollToPaletteDelayed(int paletteIndex) {
        scrollToPalette(paletteIndex);
    }

    /**
     * Reverts to the original palette and points the adapter at it, then collapses the panel. The
     * mask preview is regenerated and the game view redrawn so the reverted colors appear.
     */
    private void onDiscardChangesConfirmed(DialogInterface dialog, int which) {
        boardService.getBoard().switchToOriginalPalette();
        paletteAdapter.palette = boardService.getBoard().getPalette();
        paletteAdapter.notifyDataSetChanged();
        collapsePanel();
        BoardPreviewGenerator.generate(boardService.getBoard(), Collections.singletonList(
                BoardPreviewGenerator.Type.MASK));
        gameView.refresh();
    }

    /**
     * Saves any pending board state and pauses the game view before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        Timber.a("onDestroy");
        if (boardService != null) {
            boardService.save(null);
        }
        gameView.pause();
        super.onDestroy();
    }

    /**
     * Unregisters from the bus and drops pending hint and scroll posts. It then saves, detaches
     * the panel listener, and pauses the game view and a running sound animator; onShown resumes
     * the animator.
     */
    @Override
    public void onPause() {
        Timber.a("onPause");
        EventBusProvider.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (boardService != null) {
            boardService.save(null);
        }
        gameView.setSlidingPanelListener(null);
        gameView.pause();
        if (soundAnimator != null && soundAnimator.isStarted()) {
            soundAnimator.pause();
        }
        paused = true;
        super.onPause();
    }

    /**
     * With purchaseRequired, drawing is blocked and the buy button shown. With showInAppPurchase,
     * touches are routed to onPixelTouch. With neither flag, the current draw listener is left in
     * place.
     */
    private void attachDrawListener() {
        if (purchaseRequired) {
            gameView.getGameController().setBlocked(true);
            buyController.show();
            return;
        }

        if (showInAppPurchase) {
            String giftBoardId = board.getId();

            OnDrawListener painter = motionEvent -> onPixelTouch(giftBoardId, motionEvent);

            if (gameView != null) {
                gameView.setOnDrawListener(painter);
            }
        }
    }

    /**
     * Runs after the loading animation. If the page is hidden by then, it does nothing, though
     * boardService is already assigned. Completed boards go to prepareAnimation; others get the
     * preview at half alpha.
     */
    private void showBoardService(BoardService service) {
        if(!visibleToUser) {
            return;
        }
        attachDrawListener();
        bindBoardService(service);
        gameView.setAlpha(1);
        animationHelper.stop();
        if (service.isCompleted()) {
            prepareAnimation();
        } else {
            scheduleAnimation(false);
        }
    }

    /**
     * Binds the service to the game view, palette controller and a new adapter, then restores
     * panel geometry and listeners. It can run more than once for the same layout, so one-time
     * steps are guarded.
     */
    private void bindBoardService(final BoardService service) {
        gameView.setBoardService(service);
        paletteController.bind(service);
        paletteAdapter = new PaletteViewAdapter(getContext(), service.getBoard().getPalette(), service);
        paletteAdapter.setHasStableIds(true);
        paletteView.setAdapter(paletteAdapter);
        // Only the first bind fades the list in over 200 ms; later binds find it already visible.
        if (paletteView.getVisibility() == View.INVISIBLE) {
            paletteView.setVisibility(View.VISIBLE);
            paletteView.setAlpha(0);
            paletteView.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                }
            }).start();
        }
        paletteController.update();
        // Every board change refreshes the palette and checks for start and completion (see
        // onBoardUpdated).
        service.setOnBoardChangedListener(this::onBoardUpdated);

        paletteAdapter.onColorClickListener = this::onPaletteColorSelected;

        // Initial selected palette value
        if (service.getBoard().getPalette().size() > 1) {
            Board.PaletteColor paletteColor = service.getBoard().getPalette().get(1);
            gameView.selectColor(paletteColor.getIndex());
        }

        paletteReady = true;
        paletteContainer.setBackgroundColor(getResources().getColor(R.color.palette_background));
        showPaletteSlider();
        layoutPalette();

        setDragAreaHeight(0);
        paletteSliderLayout.setVisibility(View.VISIBLE);
        slidingUpPanelLayout.setTouchEnabled(true);
        // As in setup, static boards get the taller panel with the slider, and animated boards
        // have panel touch disabled again.
        setPanelHeightAnimated(! boardService.getBoard().isAnimated());

        if (boardService.getBoard().isAnimated()) {
            disableTouch();
        }

        colorPicker.setVisibility(View.VISIBLE);
        slidingUpPanelLayout.setDragView(R.id.drag_area);
        dragArea.setOnClickListener(this::onDragAreaClick);

        gameView.setOnTouchListener(this::onSliderTouch);

        // The slide listener goes to each layout instance only once, so slide callbacks are not
        // repeated.
        if (panelListenerLayout != slidingUpPanelLayout) {
            panelListenerLayout = slidingUpPanelLayout;
            slidingUpPanelLayout.a(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    GameFragment.this.onPanelSlide(slideOffset);
                    setDragAreaHeight(slideOffset);
                    updatePanelFlag(slideOffset);
                    updateAnimatedImage(slideOffset);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    GameFragment.this.onPanelStateChanged(newState);
                }
            });
        }

        // Fixes the surface buffer at screen width by root height minus the collapsed panel, for
        // example 1920 - 216 = 1704 pixels tall.
        int width = ScreenUtils.getScreenWidth();
        int height = rootLayout.getHeight() - slidingUpPanelLayout.getPanelHeight();

        gameView.getHolder().setFixedSize(width, height);

        // The top gradient drives the bottom one as its brightness view. Only the bottom
        // gradient's changes edit the palette.
        colorPickerTop.setBrightnessGradientView(colorPickerBottom);
        colorPickerTop.setOnColorChangedListener(this::onGradientBrightnessChanged);
        colorPickerBottom.setOnColorChangedListener(this::onGradientColorChanged);

        // A required purchase disables panel touch and keeps the buy button visible; otherwise the
        // button is hidden.
        if (purchaseRequired) {
            disableTouch();
            buyController.show();
            paletteAdapter.onColorLongClickListener = this::onPaletteItemClick;
        } else {
            buyController.hide();
        }

        paletteAdapter.onColorLongClickListener = this::onPaletteItemLongClick;
        // Posted to the game view so that, once it is ready, position 1 is highlighted and the
        // game manager is told the color changed.
        gameView.setOnReadyListener(() -> gameView.post(() -> {
            selectPaletteColor(1);
            gameManager.onColorChanged();
        }));
    }



    /**
     * Refreshes the palette and tells the adapter which positions are on screen before redrawing
     * all items. trackStarted is called on every update once the board has started; completion
     * also starts the finish animation and tracks completion.
     */
    private void onBoardUpdated(Board board) {
        paletteController.update();
        this.notifyActivityTouch();
        GridLayoutManager layoutManager = (GridLayoutManager) this.paletteView.getLayoutManager();
        PaletteViewAdapter adapter = (PaletteViewAdapter) this.paletteView.getAdapter();
        adapter.setVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
        paletteView.getAdapter().notifyDataSetChanged();
        if (boardService.getBoard().getStat().isStarted()) {
            UserEvents.trackStarted(boardService.getBoard().getId(), ChanelType.HINT);
        }

        if (boardService.isCompleted()) {
            prepareAnimation();
            UserEvents.trackCompleted(boardService.getBoard().getId(), ChanelType.HINT);
        }
    }

    /**
     * With the panel collapsed, position 0 hides the slider and other positions may show it. With
     * it expanded, choosing a new position above 0 loads its color into the picker under
     * updatingPicker. The game manager is notified only when selectColor reports a change.
     */
    private void onPaletteColorSelected(View view, final Integer index) {
        Board.PaletteColor paletteColor = boardService.getBoard().getPalette().get(index);

        if (!panelExpanded) {
            if (index == 0) {
                hidePaletteSlider();
            } else if (! slidingUpPanelLayout.a()) {
                showPaletteSlider();
            }
        } else {
            if (index > 0 && selectedPaletteIndex != index) {
                selectedPaletteIndex = index;
                updatingPicker = true;
                colorPickerTop.setColor(paletteColor.getColorInt());
                updatingPicker = false;
            }
        }
        if (gameView.selectColor(paletteColor.getIndex())) {
            gameManager.onColorChanged();
        }
    }

    /**
     * Only highlights the position on the game view; selection happens in onPaletteColorSelected.
     */
    private void selectPaletteColor(final Integer index) {
        gameView.highlightColor(index);
    }

    /**
     * If a custom palette is in use, the user must confirm discarding it; otherwise the panel
     * simply collapses.
     */
    @OnClick
    protected void closePickerButton() {
        if (boardService.getBoard().isCustomPaletteUsed()) {
            new AlertDialog.Builder(getContext())
                    .b(R.string.picker_discard_changes_dialog_message)
                    .a(R.string.picker_discard_changes_dialog_positive_button, this::onDiscardChangesConfirmed)
                    .b(R.string.picker_discard_changes_dialog_negative_button, GameFragment::onDiscardChangesCancelled)
                    .c();
        } else {
            collapsePanel();
        }
    }

    private void onDragAreaClick(View view) {
        notifyActivityTouch();
    }

    /**
     * Reports a press to the activity and returns false so the game view still handles the touch.
     */
    private boolean onSliderTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            notifyActivityTouch();
        }

        return false;
    }

    /**
     * The shared flag is true in every state except COLLAPSED. ANCHORED is turned into COLLAPSED
     * and the method returns, leaving the work to the next state callback. EXPANDED hides position
     * 0 and enters picker mode; COLLAPSED leaves picker mode.
     */
    protected final void onPanelStateChanged(SlidingUpPanelLayout.PanelState panelState) {
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            sharedModel.setFlag(false);
        } else {
            sharedModel.setFlag(true);
        }

        if (panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }

        panelExpanded = panelState != SlidingUpPanelLayout.PanelState.COLLAPSED;
        notifyActivityTouch();
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            paletteAdapter.hiddenPositions = Collections.singletonList(0);
            paletteAdapter.pickerMode = true;
            paletteAdapter.notifyDataSetChanged();
        } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            paletteAdapter.hiddenPositions = Collections.singletonList(null);
            paletteAdapter.pickerMode = false;
            paletteAdapter.notifyDataSetChanged();
        }

        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            colorPickerTop.setVisibility(View.INVISIBLE);
            colorPickerBottom.setVisibility(View.INVISIBLE);
        } else if (panelState == SlidingUpPanelLayout.PanelState.DRAGGING ||
                panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            colorPickerTop.setVisibility(View.VISIBLE);
            colorPickerBottom.setVisibility(View.VISIBLE);
        }

        // Starting a drag loads the selected color into the picker and records its position, so
        // the first user edit applies to the right entry.
        if (panelState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            updatingPicker = true;
            Board.PaletteColor paletteColor = boardService.getBoard().getPalette().get(paletteAdapter.selectedPosition);
            colorPickerTop.setColor(paletteColor.getColorInt());
            selectedPaletteIndex = paletteAdapter.selectedPosition;
            updatingPicker = false;
        } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Settled states force the exact 0 or 1 layout, since the last slide callback may stop
            // short of it.
            onPanelSlide(0);
            paletteController.setExpandProgress(0);
        } else if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onPanelSlide(1);
            paletteController.setExpandProgress(1);
        }

        // Collapsing after an edit saves the palette through the repository, tied to ON_DESTROY,
        // and saves the board. The changed flag is cleared only in the board-save callback.
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED && boardService.getBoard().isPaletteChanged()) {
            if (boardService != null && boardService.getBoard() != null) {
                boardsRepository.savePalette(boardService.getBoard())
                        .a(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .a(GameFragment::onModelAcknowledged, Timber::a);
            }
            boardService.save(hasLocalChanges -> onPaletteChangedSaved(hasLocalChanges));
        }
    }

    /**
     * The callback result is not used; clearing the changed flag is moved to the UI thread.
     */
    private void onPaletteChangedSaved(boolean hasLocalChanges) {
        getActivity().runOnUiThread(this::clearPaletteChanged);
    }

    private void clearPaletteChanged() {
        boardService.getBoard().setPaletteChanged(false);
    }

    /**
     * offset = ceil((container height - panel height) * slide). With a 900 container, 216 panel,
     * slide 0.5 and root 1920: offset 342, and the buttons sit 80 dp above 1920 - 216 - 342 =
     * 1362. The viewport becomes screen width by 1362.
     */
    protected final void onPanelSlide(float slideOffset) {
        final int offset = (int) Math.ceil((paletteContainer.getHeight() - slidingUpPanelLayout.getPanelHeight()) * slideOffset);
        final int height = rootLayout.getHeight();
        final int buttonOffset = height - slidingUpPanelLayout.getPanelHeight() - offset;
        final int buttonY = (int) (buttonOffset - DimensionUtils.dpToPx(80));
        autoDrawButton.setY(buttonY);
        recordButton.setY(buttonY);
        int width1 = ScreenUtils.getScreenWidth();
        int height1 = height - slidingUpPanelLayout.getPanelHeight() - offset;
        gameView.getGameController().setViewportSize(width1, height1);
    }

    /**
     * Only acts while the panel is not expanded: an offset of exactly 0 lowers the shared flag,
     * and any other offset raises it.
     */
    private void updatePanelFlag(float slideOffset) {
        if (!panelExpanded) {
            if (Float.compare(slideOffset, 0f) == 0) {
                sharedModel.setFlag(false);
                return;
            }
            sharedModel.setFlag(true);
        }
    }

    /**
     * When fully collapsed on a board that allows animation, the preview may be shown again. Any
     * other offset swaps back to the game view if the preview was showing.
     */
    private void updateAnimatedImage(float slideOffset) {
        if (Float.compare(slideOffset, 0f) == 0 && boardService.getBoard().isAllowedAnimation()) {
            showAnimatedImage();
            return;
        }
        if (imageVisible) {
            imageVisible = false;
            gameView.setAlpha(1f);
            animatedImage.setAlpha(0f);
            animatedImage.setVisibility(View.GONE);
        }
    }

    /**
     * Brightness changes only count as user activity; the palette changes through the bottom
     * gradient's callback.
     */
    private void onGradientBrightnessChanged(GradientView gradientView, final int color) {
        notifyActivityTouch();
    }

    /**
     * Ignored until a board is bound, and skipped for position 0 or during programmatic picker
     * updates. The first edit switches the board to its custom palette and points the adapter at
     * it. Each edit replaces the entry, marks the palette changed, updates that item and the
     * preview color, and redraws.
     */
    private void onGradientColorChanged(GradientView gradientView, final int color) {
        if (!paletteReady) {
            return;
        }

        notifyActivityTouch();
        if (selectedPaletteIndex > 0 && !updatingPicker) {
            if (! boardService.getBoard().isCustomPaletteUsed()) {
                boardService.getBoard().switchToCustomPalette();
                paletteAdapter.palette = boardService.getBoard().getPalette();
                paletteAdapter.notifyDataSetChanged();
            }
            boardService.getBoard().getPalette().set(selectedPaletteIndex, new Board.PaletteColor(selectedPaletteIndex, color));
            boardService.getBoard().setPaletteChanged(true);
            paletteAdapter.notifyItemChanged(selectedPaletteIndex);
            paletteController.setExpandProgress(1);
            BoardPreviewGenerator.updateColor(boardService.getBoard(), selectedPaletteIndex);
            gameView.refresh();
        }
    }

    /**
     * Only activities implementing TouchTrackingActivity are told about user activity.
     */
    private void notifyActivityTouch() {
        Activity activity = getActivity();
        if (activity instanceof TouchTrackingActivity) {
            ((TouchTrackingActivity) activity).onUserTouch();
        }
    }

    /**
     * Hiding the slider also locks panel dragging.
     */
    private void hidePaletteSlider() {
        paletteSlider.setVisibility(View.GONE);
        slidingUpPanelLayout.setTouchEnabled(false);
    }

    /**
     * The slider is shown in all cases, but dragging is re-enabled only after a board is bound and
     * disableTouch has not run since.
     */
    private void showPaletteSlider() {
        paletteSlider.setVisibility(View.VISIBLE);
        if (!paletteReady) {
            return;
        }
        slidingUpPanelLayout.setTouchEnabled(true);
    }

    /**
     * true gives a 72 dp panel with the slider visible; false gives 60 dp with it hidden. Callers
     * pass true for boards that are not animated.
     */
    private void setPanelHeightAnimated(boolean animated) {
        float height = animated ? 72 : 60;

        slidingUpPanelLayout.setPanelHeight((int) DimensionUtils.dpToPx(height));

        paletteSliderLayout.setVisibility(animated ? View.VISIBLE : View.GONE);
        paletteSlider.setVisibility(animated ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing paletteReady keeps showPaletteSlider from re-enabling dragging afterwards.
     */
    private void disableTouch() {
        paletteReady = false;
        slidingUpPanelLayout.setTouchEnabled(false);
    }

    /**
     * Posted so the root has been measured before resizePalette reads its height.
     */
    private void layoutPalette() {
        final View rootLayout = getView().findViewById(R.id.root_layout);
        rootLayout.post(() -> resizePalette(rootLayout));
    }

    /**
     * The palette container takes half the root height, for example 960 for 1920. A root not yet
     * measured (height 0) leaves it unchanged.
     */
    private void resizePalette(View rootLayout) {
        ViewGroup.LayoutParams params = paletteContainer.getLayoutParams();
        if (rootLayout.getHeight() > 0) {
            params.height = rootLayout.getHeight() / 2;
            paletteContainer.setLayoutParams(params);
        }
    }

    /**
     * Height = panel height + slide offset - status bar / 1.7. For example, panel 216, offset 0
     * and status bar 72 give 216 - 42.35, truncated to 173.
     */
    private void setDragAreaHeight(float slideOffset) {
        final int offset = (int) ((paletteContainer.getHeight() - slidingUpPanelLayout.getPanelHeight()) * slideOffset);
        ViewGroup.LayoutParams params = dragArea.getLayoutParams();
        params.height = (int) (slidingUpPanelLayout.getPanelHeight() + offset - ScreenUtils.getStatusBarHeight(getContext()) / 1.7);
        dragArea.requestLayout();
    }

    /**
     * Completes a close started in onClickSound by marking the panel closed and hiding its
     * container.
     */
    @Override
    public final void onSoundPanelClosed() {
        soundPanelOpen = false;
        soundFragmentLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onPresetSelected(ColoringPreset preset) {
        sharedModel.setColoringPreset(preset);
    }

    /**
     * Gating is lifted only for paid boards.
     */
    @Override
    public final void onPurchaseCompleted() {
        if (board != null && board.isPaid()) {
            resetGameState();
        }
    }
}
