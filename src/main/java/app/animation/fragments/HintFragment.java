/*
 * Hint screen built on the board detail fragment. While the panel slides it shows an animated
 * preview in place of the board and hides it again. Holding the auto-draw button fills the board
 * through a BoardFiller, and releasing it ends the fill. setUserVisibleHint records visibility in
 * pendingSoundChange, which gates starting and stopping game work in the lifecycle callbacks. Once
 * the board service reports the board complete, startAutoDraw zooms out and locks the view, and
 * the back and auto-draw buttons may open a purchase offer before going on.
 */
package app.animation.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.s1_2;

import com.airbnb.lottie.LottieAnimationView;

import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Collections;

import app.animation.controls.HintController;
import app.animation.controls.HintPanel;
import app.animation.controls.PaletteMenu;
import app.zalranix.ZalraNixView;
import app.callbacks.BoardFiller;
import app.callbacks.MultiActionClickListener2;
import app.callbacks.MultiActionListener;
import io.reactivex.Completable;
import app.core.CallbackDispatcher;
import app.core.EmptyStateAction;
import app.events.MultiCallback;
import app.offers.OfferAction;
import app.offers.RestoreOfferAction;
import app.palette.ColorSelector;
import io.reactivex.Single;
import display.DisplayUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.TapActionListener;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.entety.ChannelType;

public class HintFragment extends BoardDetailFragment implements PaletteMenu.Listener, BoardFiller.PaintListener {
  public static final int STATE_NONE;

  static {
    STATE_NONE = 0;
  }

  public ImageButton autoDrawButton;
  /**
   * Built on the first press of the auto-draw button and reused after that. endTouchInteraction
   * dereferences it, so it must already be set when that runs.
   */
  public BoardFiller pendingTask;
  public PaletteMenu paletteMenu;
  public HintPanel hintPanel;
  /**
   * True from a press on the auto-draw button until the finger leaves its bounds. This keeps
   * endTouchInteraction to one call per press.
   */
  public boolean touchInside;
  /**
   * Set by startAutoDraw. From then on onSlide no longer shows or hides the preview.
   */
  public boolean autoDrawing;
  public ColorSelector autoSwitcher;
  public ImageButton nextButton;

  /**
   * -1 until the first slide is recorded. Only recorded for animated boards outside auto-draw.
   */
  public float lastSlideOffset = -1f;
  /**
   * Lets hidePreview return early when nothing is shown, and lets showPreview skip work that is
   * already done.
   */
  public boolean previewShown = false;
  /**
   * Set when onSlide starts saving pending records. While it is true, onSlide neither saves again
   * nor toggles the preview.
   */
  public boolean boardLoading = false;
  /**
   * Filled in by HintPreviewTask: 1.0 for a visible preview, 0.5 otherwise. showPreview reapplies
   * it whenever the image's alpha has drifted from it.
   */
  public float previewAlpha;
  /**
   * Grayscale filter built once by HintPreviewTask and reused for later previews.
   */
  public ColorMatrixColorFilter endTouch;
  public LottieAnimationView splitButtonsAnimation;
  /** Set while the hint page is the one the user sees. */
  public boolean pendingSoundChange;

  @Override
  public final void onSlide(float slideOffset) {
    super.onSlide(slideOffset);
    // The panel's open state is posted only when the palette controller is absent or has no
    // pending scroll. An offset of exactly 0f posts false, and any other value, including -0f
    // under Float.compare, posts true.
    boolean fragmentVisible = paletteController != null && paletteController.pendingScroll;
    if (!fragmentVisible) {
      if (Float.compare(slideOffset, 0f) == 0) {
        viewModel.postBoolean(false);
      } else {
        viewModel.postBoolean(true);
      }
    }

    if (board.isAnimated() && !autoDrawing) {
      lastSlideOffset = slideOffset;
      if (!boardLoading) {
        if (Float.compare(slideOffset, 0f) == 0) {
          int length;
          // The pending record count is read under the service lock, so the read is consistent
          // with other code that holds the same lock.
          synchronized (boardService.lock) {
            length = boardService.pendingRecords.length;
          }
          // With unsaved records, the board is saved first through dispatcher kind 9 and the
          // preview waits. With none, the preview shows only if the board allows animation.
          if (length != 0) {
            boardLoading = true;
            boardService.save(new CallbackDispatcher(this, 9));
          } else if (boardService.board.isAllowedAnimation()) {
            showPreview();
          }
        } else {
          hidePreview();
        }
      }
    }
  }

  @Override
  public final void pauseGame() {
    // Game work stops only while this page is the visible one and a load is in progress.
    if (pendingSoundChange && (isAnyLoading() || isLoadingBoard())) {
      stopGameWork();
    }
  }

  @Override
  public final void resumeGame() {
    if (pendingSoundChange && (!isAnyLoading() || isLoadingBoard())) {
      startGame();
      // After the game starts, cleanup kind 0 is posted so it runs on a later pass of the main
      // looper.
      new Handler().post(new DelayedCleanup(this, 0));
    }
  }

  @Override
  public final void exitPutPixelMode() {
    super.exitPutPixelMode();
    updateHintVisibility(true);
  }

  @Override
  public final Completable setupSoundAndBoards() {
    mainHandler.postDelayed(new EmptyStateAction(this, 6), 500L);
    // Palette touch is turned off for animated boards. It is also turned off for a paid board that
    // has never been started, when the account has no active subscription.
    if (board.isAnimated() || (board != null && board.isPaid() && viewModel.account.getValue() != null
            && !viewModel.account.getValue().isSubscriptionActive()
            && !board.getStat().isStarted())) {
      paletteController.touchAllowed = false;
      paletteController.panelLayout.setTouchEnabled(false);
    }

    // An open event on the HINT channel is logged only when the hints value and its source are
    // both present.
    if (viewModel.hints.getValue() != null && viewModel.hints.getValue().getSrc() != null) {
      UserEventIntentService.logOpen(getContext(), Collections.singletonList((String) getArguments().get("BOARD_ID")), ChannelType.HINT,
              viewModel.hints.getValue().getSrc());
    }

    loadPlaceholderOrBoard();
    return super.setupSoundAndBoards();
  }

  @Override
  public final void releaseSoundController() {

  }

  @Override
  public final void onBoardLoaded() {
    super.onBoardLoaded();
    // A finished board goes straight to auto-draw. Otherwise the half-alpha preview is set up in a
    // task posted to the root container, because that task reads the container's laid-out size.
    if (boardService.isComplete()) {
      startAutoDraw();
    } else {
      View view = rootContainer;
      if (view != null) {
        view.post(new HintPreviewTask(this, false));
      }
    }
    // If the auto_switch_color setting has never been written, it counts as on.
    boolean autoSwitch = getContext()
        .getApplicationContext()
        .getSharedPreferences("Settings", Context.MODE_PRIVATE)
        .getBoolean("auto_switch_color", true);
    if (autoSwitch) {
      autoSwitcher = new ColorSelector(paletteController, board);
      autoSwitcher.refreshSelection();
    }
  }

  @Override
  public final int getLoadDelay() {
    return 700;
  }

  @Override
  public final int getPlaceholderDelay() {
    return 0;
  }

  @Override
  public final void initSoundPanel() {
    super.initSoundPanel();
    // The auto-switcher exists only if onBoardLoaded created it, so the null check covers the
    // setting being off or the board not yet loaded.
    if (autoSwitcher != null) {
      autoSwitcher.refreshSelection();
    }

    if (boardService.isComplete()) {
      startAutoDraw();
    }
  }

  @Override
  public final void selectPreset(ColoringPreset coloringPreset) {

  }

  @Override
  public final void releaseViews() {
    super.releaseViews();
    updateHintVisibility(true);
  }

  @Override
  public final void setupColorPicker() {
    super.setupColorPicker();

    // The hint button shows only outside put-pixel mode. Sound loading hides it even then, because
    // the later call overrides the earlier one.
    if (putPixelMode) {
      updateHintVisibility(false);
    } else {
      updateHintVisibility(true);
    }

    if (isSoundLoading) {
      updateHintVisibility(false);
    }
  }

  @Override
  public final void updateSlideOffset(float slideOffset) {
    super.updateSlideOffset(slideOffset);
    // Both buttons sit 88 dp above the panel's current top. For example, root 2000 px, panel 300
    // px, offset 100 px and 88 dp as 264 px at 3x density gives Y = 1336.
    float pos = rootLayout.getHeight() - slidingLayout.getPanelHeight() - getPanelOffsetPixels(slideOffset) - DisplayUtils.dpToPx(88.0F);
    autoDrawButton.setY(pos);
    toRecordButton.setY(pos);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public final void prepareBoard() {
    super.prepareBoard();
    // The palette menu and hint panel must be built first, because the hint controller takes them
    // as arguments.
    paletteMenu = new PaletteMenu(autoDrawButton, splitButtonsAnimation, toRecordButton, this);
    hintPanel = new HintPanel(nextButton);
    boardController = new HintController(closePickerButton, backButton, soundButton, hintPanel, paletteMenu);
    viewModel.toggles.observe(getViewLifecycleOwner(), new MultiCallback(this, 11));
    // A touch listener is used rather than a click listener so that holding the button keeps the
    // fill running until release.
    autoDrawButton.setOnTouchListener(new HintTouchListener(this));
  }

  public final void hidePreview() {
    if (!previewShown) {
      return;
    }
    previewShown = false;
    gameView.setAlpha(1f);
    animatedImage.setAlpha(0f);
    animatedImage.setVisibility(View.GONE);
  }

  public final void startAutoDraw() {
    autoDrawing = true;
    ZalraNixView zalraNixView = gameView.getGameController();
    // Pans to the origin at the minimum scale, then runs delayed action kind 1. Animated boards
    // also get task kind 8 posted 350 ms later.
    zalraNixView.animateTo(0f, 0f, zalraNixView.state.scale.min, new DelayedAction(this, 1));
    if (boardService.board.isAnimated()) {
      rootContainer.postDelayed(new s1_2(this, 8), 350L);
    }
    gameView.setLocked(true);
    // With this flag set, endTouchInteraction leaves the game view locked.
    showPurchaseOffer = true;
  }

  @Override
  public final void notifyListenerClose() {
    if (shouldShowPurchaseScreen()) {
      offerHandler = new OfferAction(this);
      launchInAppPurchase();
    } else {
      // With no offer due, message event 2 is posted instead.
      viewModel.messageEvent.setValue(2);
    }
  }

  public final void updateHintVisibility(boolean back) {
    boolean show = back;
    if (show) {
      DeviceStateModel deviceState = accountStore.deviceState;
      // The show request survives unless the device state says the fast-forward hint is disabled.
      // A null at any step of that chain counts as enabled.
      show = deviceState == null || deviceState.getHints() == null || deviceState.getHints().getFastForward() == null
          || deviceState.getHints().getFastForward().isEnabled();
    }
    // While the menu is expanded its visibility is left unchanged, so the request is dropped.
    if (!paletteMenu.expanded) {
      paletteMenu.shown = show;
      paletteMenu.view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  public final void showPreview() {
    // Needs an image with a loaded controller. It re-applies when the preview is hidden or its
    // alpha differs from previewAlpha. The board is hidden with alpha 0, not by changing its
    // visibility.
    if (animatedImage != null && (!previewShown || Float.compare(previewAlpha, animatedImage.getAlpha()) != 0) && animatedImage.getController() != null) {
      previewShown = true;
      animatedImage.setAlpha(previewAlpha);
      animatedImage.setVisibility(View.VISIBLE);
      gameView.setAlpha(0f);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  public final void onAutoDrawClick() {
    if (shouldShowPurchaseScreen()) {
      offerHandler = new RestoreOfferAction(this);
      launchInAppPurchase();
    } else {
      // The touch listener is removed so further presses no longer start a fill, and message event
      // 3 is posted.
      autoDrawButton.setOnTouchListener(null);
      viewModel.messageEvent.setValue(3);
    }
  }

  @Override
  public final void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    pendingSoundChange = isVisibleToUser;
    // Showing starts the game only once the view exists and nothing is loading. Hiding stops game
    // work only while something is loading.
    if (isVisibleToUser && getView() != null && !isAnyLoading()) {
      startGame();
    } else if (!isVisibleToUser && (isAnyLoading() || isLoadingBoard())) {
      stopGameWork();
    }
  }

  @SuppressLint("CheckResult")
  @Override
  public final Single<Board> loadBoardSource() {
    // The single is deferred: the listener's work runs only when something subscribes.
    return new SingleCreate<>(new MultiActionListener(this, 5));
  }

  public final void endTouchInteraction(boolean animate) {
    paletteMenu.setExpanded(false, animate);
    if (gameView != null && !showPurchaseOffer) {
      gameView.setLocked(false);
    }
    // Stops the filler and drops every callback still queued on its main-thread handler, so no
    // fill step runs after release.
    pendingTask.processing = false;
    pendingTask.mainHandler.removeCallbacksAndMessages(null);
    if (paletteController == null || !paletteController.pendingScroll) {
      viewModel.postBoolean(false);
    }
    PaletteViewAdapter adapter = paletteController != null ? paletteController.adapter : null;
    if (adapter != null) {
      // Re-enables the adapter notifications that the press turned off.
      adapter.notifyEnabled = true;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_hint, container, false);
    // Add the default game layout underneath the hint controls.
    ((RelativeLayout) view.findViewById(R.id.root_container)).addView(getLayoutInflater().inflate(R.layout.game_layout_default, null), 0);
    // The base views must be bound first, because the lookups below read the same inflated tree.
    super.bindViews(view);
    autoDrawButton = view.findViewById(R.id.auto_draw);
    nextButton = view.findViewById(R.id.next_button);
    splitButtonsAnimation = view.findViewById(R.id.split_buttons_animation);

    view.findViewById(R.id.back_button)
        .setOnClickListener(new TapActionListener(this, 5));
    view.findViewById(R.id.next_button).setOnClickListener(new MultiActionClickListener2(this, 5));

    return view;
  }

  @Override
  public final void onDestroyView() {
    // Handler callbacks, running animations and animator listeners are cancelled before the base
    // teardown, so none of them fires against released views. The button fields are cleared
    // afterwards.
    if (paletteMenu != null) {
      paletteMenu.handler.removeCallbacksAndMessages(null);
      paletteMenu.view.animate().cancel();
      paletteMenu.animations.animator.animatorSet.removeAllListeners();
      paletteMenu.animations.release();
      paletteMenu.pendingView = null;
    }
    super.onDestroyView();
    super.clearViews();
    autoDrawButton = null;
    nextButton = null;
    splitButtonsAnimation = null;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupPanel();
    // If the page became visible before its view existed, the game starts here instead.
    if (pendingSoundChange && !isAnyLoading()) {
      startGame();
    }
  }

  @Override
  public final Animation onCreateAnimation(int transition, boolean enter, int nextAnim) {
    // Keep the fragment fully visible while it is being removed from a parent fragment.
    if (!enter && getParentFragment() != null) {
      Animation anim = new AlphaAnimation(1f, 1f);
      // Holding alpha at 1 for 400 ms keeps the page on screen while the parent's transition runs.
      anim.setDuration(400L);
      return anim;
    }
    return super.onCreateAnimation(transition, enter, nextAnim);
  }

  /** The animated preview plays where the board was. */
  public final void playHint() {
    showPreview();
  }

  /** The board itself shows, without the preview. */
  public final void showHint() {
    hidePreview();
  }

  /** The back button: the purchase offer first, when it is due. */
  public final void handleClick() {
    notifyListenerClose();
  }
}
