/*
 * Shows one board for coloring and adds a horizontal "also like" list of other boards beneath it.
 * The two factory methods pack the board id, channel and mode flags into the arguments, which
 * onViewCreated and loadBoardSource read back. onViewCreated either merges the preview card's
 * transition with the board fetch, or makes the panels visible and loads the board at once. When
 * the board is ready, or when the board service reports it complete, the list is fetched. The list
 * fades in or out as the two slide offsets change. A tap on a row logs the open and passes that
 * row's bitmaps and flags to the host activity, unless a purchase screen has to come first.
 */
package app.animation.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.AlsoLikeClickAction;
import app.adapters.AlsoLikeAdapter;
import app.board.transition.BoardCard;
import app.board.transition.BoardCardHolder;
import app.zalranix.ZalraNixView;
import app.boards.BoardTask;
import app.boards3.ResultConsumer;
import app.callbacks.ActionConsumer;
import app.callbacks.ResultConsumer2;
import app.controls.BoardControls;
import app.core.DeferredAction;
import app.core.FallbackFunction;
import app.core.ResponseParser;
import app.dispatch.CallbackDispatcher;
import app.palette.ColorSelector;
import com.uber.autodispose.AutoDispose;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.Collections;
import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.entety.ChannelType;

import userevent.UserEventTracker;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

public class ColoringBoardFragment extends BoardDetailFragment implements AlsoLikeAdapter.AlsoLikeListener {

  public static final  int DEFAULT_INDEX = 0;

  public               RelativeLayout   controlsLayout;
  public LinearLayout alsoLikeLayout;
  /**
   * Set by onSlide; with slideOffsetY it decides whether the list shows, and it is recorded even
   * while no adapter exists yet.
   */
  public float        slideOffsetX;
  /**
   * Set by updateSlideOffset; the list shows only while both offsets are below 0.002.
   */
  public float        slideOffsetY;
  /**
   * Holds the target of the last fade that was started, not whether that fade has finished; it is
   * the only guard against restarting a fade.
   */
  public boolean      alsoLikeVisible;
  public RecyclerView alsoLikeRecycler;
  /**
   * Subscription of the latest list fetch; initSoundPanel starts a new fetch only when this is
   * null or disposed.
   */
  public Disposable       alsoLikeObserver;
  public AlsoLikeAdapter alsoLikeAdapter;
  public BoardRepository presets;
  public ResponseParser help;
  public ColorSelector colorSwitcher;
  /**
   * When true, getPlaceholderDelay returns 0 and onViewCreated skips the card transition.
   */
  public boolean           simplePlaceholder;
  /** The download progress of a shared board (SHARED_PERSONAL_CONTENT); reset once the board has come. */
  public ProgressBar progressView;

  /**
   * ANIMATED_BOARD is left out here, so the direct-load path in onViewCreated does not change
   * palette interactivity.
   */
  public static ColoringBoardFragment newInstance(String boardId, ChannelType channelType, boolean putPixelMode, boolean sharedCommonBoard) {
    ColoringBoardFragment fragment = new ColoringBoardFragment();
    Bundle bundle = new Bundle();
    bundle.putString("BOARD_ID", boardId);
    bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
    bundle.putBoolean("PUT_PIXEL_MODE", putPixelMode);
    bundle.putBoolean("SHARED_COMMON_CONTENT", sharedCommonBoard);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The bitmaps travel as Parcelables in the arguments; ANIMATED_BOARD is always put, so the
   * direct-load path sets the palette interactive to !animated.
   */
  public static ColoringBoardFragment newPlaceholderInstance(
      String boardId,
      ChannelType channelType,
      Bitmap gray,
      Bitmap user,
      boolean putPixelMode,
      boolean animated,
      boolean sharedCommonBoard) {
    ColoringBoardFragment fragment = new ColoringBoardFragment();
    Bundle                args     = new Bundle();
    args.putString("BOARD_ID", boardId);
    args.putBoolean("SIMPLE_PLACEHOLDER", true);
    args.putParcelable("PLACEHOLDER_GRAY", gray);
    args.putParcelable("PLACEHOLDER_USER", user);
    args.putBoolean("PUT_PIXEL_MODE", putPixelMode);
    args.putBoolean("ANIMATED_BOARD", animated);
    args.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
    args.putBoolean("SHARED_COMMON_CONTENT", sharedCommonBoard);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setupPanel() {
    super.setupPanel();
    // Built after the parent panel is set up; onDestroyView dismisses its popup and clears its
    // primary reference.
    help = new ResponseParser(getActivity());
  }

  @Override
  public void onSlide(float offset) {
    super.onSlide(offset);
    slideOffsetX = offset;
    updateAlsoLikeVisibility();
  }

  @Override
  public void updateSlideOffset(float offset) {
    super.updateSlideOffset(offset);
    slideOffsetY = offset;
    updateAlsoLikeVisibility();
  }

  @Override
  public int getPlaceholderDelay() {
    return simplePlaceholder ? 0 : super.getPlaceholderDelay();
  }

  @Override
  public void bindViews(View view) {
    super.bindViews(view);
    controlsLayout = view.findViewById(R.id.controls);
    alsoLikeLayout = view.findViewById(R.id.also_like_layout);
    alsoLikeRecycler = view.findViewById(R.id.also_like);
  }

  @Override
  public void onBoardReady() {
    super.onBoardReady();

    // Reads the "Settings" preferences through the application context; auto_switch_color defaults
    // to true, so a selector is made unless the setting was turned off.
    Context context = getContext().getApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    if (prefs.getBoolean("auto_switch_color", true)) {
      colorSwitcher = new ColorSelector(paletteController, board);
      colorSwitcher.refreshSelection();
    }

    // The list defaults to enabled; only a coloring flag reached through every link of the device
    // state chain can turn it off, and a null at any step keeps it on.
    boolean isAlsoLikeEnabled = true;
    DeviceStateModel deviceState = accountStore.deviceState;
    if (deviceState != null && deviceState.getAlsoLike() != null && deviceState.getAlsoLike().getColoring() != null) {
      isAlsoLikeEnabled = deviceState.getAlsoLike().getColoring().isEnabled();
    }
    // Boards the user created never fetch the list.
    if (isAlsoLikeEnabled && !board.createdByUser()) {
      loadAlsoLike();
    }
  }

  public void loadAlsoLike() {
    // Asks for at most 20 related boards for this board id.
    Single observable = boardsRepository
        .getAlsoLike(board.getId(), 20, false, Collections.emptyList());

    // Bound to ON_DESTROY, so the result callbacks stop once the fragment is destroyed.
    com.uber.autodispose.AutoDisposeConverter scope = AutoDispose.autoDisposable(
        com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));

    com.uber.autodispose.SingleSubscribeProxy scoped = (com.uber.autodispose.SingleSubscribeProxy) observable.as(scope);
    ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
        new ResultConsumer2(this, 6),
        new ResultConsumer(1));
    scoped.subscribe(observer);
    // Kept so initSoundPanel can tell whether a fetch is still running.
    alsoLikeObserver = observer;
  }

  public void setupAlsoLike() {
    // Builds the adapter only once per view; onDestroyView nulls it, so a recreated view builds a
    // new one.
    if (alsoLikeAdapter != null) return;

    alsoLikeAdapter = new AlsoLikeAdapter();
    alsoLikeAdapter.boards = presets;
    alsoLikeAdapter.listener = this;

    // The cast relies on the recycler's animator being a SimpleItemAnimator, which RecyclerView's
    // default animator is.
    androidx.recyclerview.widget.SimpleItemAnimator itemAnimator = (androidx.recyclerview.widget.SimpleItemAnimator) alsoLikeRecycler.getItemAnimator();
    itemAnimator.setSupportsChangeAnimations(false);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    alsoLikeRecycler.setLayoutManager(linearLayoutManager);
    alsoLikeRecycler.setAdapter(alsoLikeAdapter);

    // updateAlsoLikeVisibility returned early while the adapter was null, so the stored offsets
    // are applied here for the first time.
    updateAlsoLikeVisibility();
  }

  @Override
  public void initSoundPanel() {
    super.initSoundPanel();

    if (colorSwitcher != null) {
      colorSwitcher.refreshSelection();
    }

    // For a completed board the view zooms out to the minimum scale at the origin. The list is
    // shown if data is already present; otherwise a new fetch starts if none is running.
    if (boardService.isComplete()) {
      ZalraNixView controller = gameView.getGameController();
      controller.animateTo(0, 0,
          controller.state.scale.min,
          new DeferredAction(this, 5));

      if (presets != null) setupAlsoLike();

      if (presets == null && (alsoLikeObserver == null || alsoLikeObserver.isDisposed()) && !board.createdByUser()) {
        loadAlsoLike();
      }

      showPurchaseOffer = true;
    }
  }

  public void updateAlsoLikeVisibility() {
    if (alsoLikeLayout == null || alsoLikeAdapter == null) return;

    // The list is shown only while both panels are fully collapsed.
    if (!(slideOffsetX < 0.002f && slideOffsetY < 0.002f)) {
      // Example: offsets 0.001 and 0.001 show the list, while 0.001 and 0.5 hide it. Hiding fades
      // alpha to 0 over 100 ms and then sets GONE, whether the fade ends or is cancelled.
      if (alsoLikeVisible) {
        alsoLikeLayout.animate().cancel();
        alsoLikeLayout.animate()
            .alpha(0f)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animator) {
              }

              @Override
              public void onAnimationEnd(Animator animator) {
                alsoLikeLayout.setVisibility(View.GONE);
              }

              @Override
              public void onAnimationCancel(Animator animator) {
                alsoLikeLayout.setVisibility(View.GONE);
              }

              @Override
              public void onAnimationRepeat(Animator animator) {
              }
            })
            .setDuration(100).start();
        // Set at once, not at the end of the fade, so the calls that come during the fade do
        // nothing.
        alsoLikeVisible = false;
      }
    } else {
      if (!alsoLikeVisible) {
        // The listener is cleared before the cancel. Otherwise cancelling a running fade-out would
        // fire its GONE handler and hide the list just after it was made visible.
        alsoLikeLayout.animate().setListener(null);
        alsoLikeLayout.animate().cancel();
        alsoLikeLayout.setVisibility(View.VISIBLE);
        alsoLikeLayout.animate()
            .alpha(1f)
            .setDuration(100).start();
        alsoLikeVisible = true;
      }
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void prepareBoard() {
    super.prepareBoard();
    boardController = new BoardControls(closePickerButton, toRecordButton, backButton, soundButton);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View    view       = inflater.inflate(R.layout.fragment_coloring, container, false);

    RelativeLayout rootContainer = view.findViewById(R.id.root_container);
    // The game panel is inflated without a parent and inserted at index 0, so it is drawn beneath
    // the other children of the root container.
    View gamePanel = getLayoutInflater().inflate(R.layout.game_layout_default, null);
    rootContainer.addView(gamePanel, 0);

    bindViews(view);
    progressView = view.findViewById(R.id.progress_view);

    return view;
  }

  @Override
  public void onDestroyView() {
    // Stops any fade so its end listener does not touch a layout that is about to be released.
    if (alsoLikeLayout != null) {
      alsoLikeLayout.animate().cancel();
    }
    if (help != null) {
      help.dismissPopup();
      help.primary = null;
    }
    super.onDestroyView();
    // The view references and alsoLikeVisible are reset, so a recreated view starts hidden and
    // gets a new adapter.
    super.clearViews();

    controlsLayout = null;
    alsoLikeLayout = null;
    alsoLikeRecycler = null;
    alsoLikeAdapter = null;
    alsoLikeVisible = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Replays a tap that was held back for the purchase flow; it is cleared so it runs only once.
    if (offerHandler != null) {
      offerHandler.run();
      offerHandler = null;
    }
  }

  @Override
  @SuppressLint({"CheckResult", "AutoDispose"})
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupPanel();

    BoardCardHolder.CardState cardParams = null;
    if (getArguments() != null) {
      cardParams = getArguments().getParcelable("RECORD_TRANSITION");
    }

    if (cardParams != null) {
      // A passed card state turns palette input off for paid cards.
      paletteController.setInteractive(!cardParams.paid);
      previewHelper = new BoardCardHolder(view, cardParams);
    } else if (boardsLoader != null && getArguments() != null) {
      previewHelper = new BoardCard(view, getArguments().getString("BOARD_ID"), boardsLoader, 0);
    }

    loadPlaceholderOrBoard();

    // Both sources must complete before the observer's completion runs; the observer is kept in
    // pendingObserver.
    if (previewHelper != null && !simplePlaceholder) {
      final Completable observable = Completable
          .mergeArray(previewHelper.createDelayedTransition(), getBoardSingle());

      CallbackCompletableObserver observer = new CallbackCompletableObserver(

        new ActionConsumer(this, 10),
        new TaskDispatcher(this, 10));
      observable.subscribe(observer);
      pendingObserver = observer;

    } else {

      // get(...) != null tells an absent key apart from a stored false, so only placeholder
      // instances change interactivity.
      if (getArguments() != null && getArguments().get("ANIMATED_BOARD") != null) {
        boolean animated = getArguments().getBoolean("ANIMATED_BOARD", false);
        paletteController.setInteractive(!animated);
      }

      slidingLayout.setAlpha(1f);
      controlsLayout.setAlpha(1f);

      loadBoard();
    }
  }

  @Override
  public Single<Board> loadBoardSource() {

    // The key defaults to false, and then the parent's loader is used. Otherwise BoardTask reads
    // the board on the io scheduler, and on an error SingleResumeNext switches to the single from
    // FallbackFunction. Results come on the main thread, and the finally hook runs after success,
    // error or disposal.
    if (getArguments().getBoolean("SHARED_PERSONAL_CONTENT", false)) {
      BoardsRepository repository = boardsRepository;
      String boardId = getArguments().getString("BOARD_ID");
      SingleFromCallable fromRepository = new SingleFromCallable<>(new BoardTask(repository, boardId, 1));

      Single observable = new SingleResumeNext<>(fromRepository, new FallbackFunction(5, repository, boardId))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());

      SingleDoOnSuccess withResult = new SingleDoOnSuccess<>(observable, new CallbackDispatcher(this, 12));
      return new SingleDoFinally<>(withResult, new TaskCallback(this, 6));
    }

    return super.loadBoardSource();
  }

  public void onAlsoLikeClicked(int index) {
    // The tap is stored and replayed by onResume after the purchase screen.
    if (shouldShowPurchaseScreen()) {
      offerHandler = new AlsoLikeClickAction(this, index);
      launchInAppPurchase();
      return;
    }

    BoardRepository boards = alsoLikeAdapter.boards;
    Board selected;
    // Accepts only indexes from 0 to size-1. With 20 boards, index 19 selects the last one, while
    // 20 or -1 gives null and nothing happens.
    if (boards != null && index >= 0 && boards.boards.size() - 1 >= index) {
      selected = alsoLikeAdapter.boards.boards.get(index);
    } else {
      selected = null;
    }
    if (selected != null) {
      FragmentActivity activity = getActivity();
      if (activity instanceof OnBoardSelectedListener) {

        Bitmap gray = null;
        Bitmap user = null;
        boolean userVisible = false;
        boolean paid = false;

        // The holder is null for rows that are not laid out; then the bitmaps stay null and both
        // flags stay false.
        RecyclerView.ViewHolder holder = alsoLikeRecycler.findViewHolderForAdapterPosition(index);
        if (holder instanceof AlsoLikeAdapter.AlsoLikeViewHolder) {
          AlsoLikeAdapter.AlsoLikeViewHolder savedState =
              (AlsoLikeAdapter.AlsoLikeViewHolder) holder;

          BitmapDrawable grayDrawable = (BitmapDrawable) savedState.grayImage.getDrawable();
          if (grayDrawable != null) gray = grayDrawable.getBitmap();

          BitmapDrawable userDrawable = (BitmapDrawable) savedState.userImage.getDrawable();
          if (userDrawable != null) user = userDrawable.getBitmap();

          // The visibility of the animation view becomes the alsoLikeMode argument of
          // onBoardSelected.
          userVisible = savedState.animationView.getVisibility() == View.VISIBLE;

          paid = savedState.isPaid;
          // Paid rows count as free for an account with an active subscription.
          if (paid) {
            Account account = accountRepository.getSavedAccount();
            if (account != null && account.isSubscriptionActive()) {
              paid = false;
            }
          }

        }

        final Context appContext = getContext().getApplicationContext();
        String boardId = selected.getId();
        ChannelType channelType = ChannelType.ALSO_LIKE_BOTTOM;
        BoardRepository presets = alsoLikeAdapter.boards;
        SourceModel source = presets != null ? presets.source : null;

        List<String> ids = Collections.singletonList(boardId);
        // The open is logged and tracked before control passes to the activity.
        UserEventIntentService.logOpen(appContext, ids, channelType, source);
        UserEventTracker.sendColoringPreviewTapped(boardId, channelType);

        ((OnBoardSelectedListener) activity).onBoardSelected(boardId, userVisible, paid, gray, user);
      }
    }
  }

  public interface OnBoardSelectedListener {
    void onBoardSelected(String boardId, boolean alsoLikeMode, boolean paidBoard, Bitmap gray, Bitmap user);
  }

  /**
   * The card transition and the board fetch are done: the panels the card covered show again
   * (as with no card), and the load goes on.
   */
  public void refresh() {
    slidingLayout.setAlpha(1f);
    controlsLayout.setAlpha(1f);
    loadBoard();
  }

  /**
   * Takes the same path as a tap, including the purchase check.
   */
  public void openBoard(int index) {
    onAlsoLikeClicked(index);
  }
}
