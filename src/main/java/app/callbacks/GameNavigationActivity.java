/*
 * Base activity that moves between the boards list and the game screens by managing fragments in
 * two containers, game_fragment and record_fragment. The fragments are tagged COLORING, HINTS or
 * RECORD. openBoard picks a secret, hard or plain board builder. Below Lollipop each builder may
 * make placeholder bitmaps from the list's view holder, then hands the fragment to
 * showColoringFragment and replaceColoringFragment. Back presses are routed by the fragment behind
 * the top back-stack entry. throttleTransition shares lastTransitionTime across these entry
 * points, so a transition begun within 450 ms of the previous accepted one is dropped.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.transition.Fade;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableDoFinally;

import app.adapters.BoardsListAdapter;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.ColoringCallbacks;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.GameBoardFragment;
import app.animation.fragments.HardColoringFragment;
import app.board.transition.BoardCardHolder;
import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;
import app.boards3.GamesPagerFragment;
import app.bootstrap.App;
import app.core.CompletionAction;
import app.core.ErrorConsumer;
import app.core.TaskDispatcher;
import app.graphics.BlurUtils;
import app.listener.FragmentListener;
import app.offers.OfferHandler;
import app.ui.ViewElevationHelper;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.user_events.entety.ChannelType;

public abstract class GameNavigationActivity extends ThemedActivity
    implements ColoringCallbacks,
        BaseGameFragment.GameFragmentListener,
        ColoringBoardFragment.OnBoardSelectedListener,
        FragmentListener,
        RecordFragment.RecordListener {
  public static final int DEFAULT_STATE = 0;
  /**
   * Each transaction here uses the same string as the fragment tag and the back-stack entry name,
   * so onBackPressed can find the top fragment from the entry's name.
   */
  private static final String RECORD_TAG = "RECORD";
  private static final String COLORING_TAG = "COLORING";
  private static final String HINTS_TAG = "HINTS";
  /**
   * Uptime in milliseconds up to which new transitions are refused; the initial 0 lets the first
   * one through.
   */
  public long lastTransitionTime = 0;

  @Override
  public final void bindRecordFragment(RecordFragment fragment) {
    // The duplicate check comes before the throttle, so an ignored second request does not block
    // the next transition for 450 ms.
    if (getSupportFragmentManager().findFragmentByTag(RECORD_TAG) != null) {
      return;
    }
    if (!throttleTransition()) {
      return;
    }
    fragment.setEnterTransition(new Fade(Fade.IN).setDuration(300));
    // Raises the record container above the game container so the fading-in record screen draws on
    // top; showColoringAfterRecord sets the elevations back the other way.
    ViewElevationHelper.setViewElevation(findViewById(R.id.record_fragment), 1);
    ViewElevationHelper.setViewElevation(findViewById(R.id.game_fragment), 0);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.addToBackStack(RECORD_TAG);
    fragmentTransaction.replace(R.id.record_fragment, fragment, RECORD_TAG);
    fragmentTransaction.commit();
  }

  @Override
  public final void openBoard(
      Board board,
      ChannelType channelType,
      BoardsListFragment boardsFragment,
      boolean putPixelMode,
      boolean sharedContent) {
    // Secret is checked first, so a board that is both secret and hard opens through
    // showSecretBoard.
    if (board.isSecret()) {
      showSecretBoard(board.getId(), channelType, boardsFragment, putPixelMode, sharedContent);
    } else if (board.isHard()) {
      showHardBoard(board.getId(), channelType, boardsFragment, putPixelMode, sharedContent);
    } else {
      // Plain boards always pass false for simplePlaceholder here.
      openBoardById(board.getId(), channelType, boardsFragment, putPixelMode, sharedContent, false);
    }
  }

  @Override
  public final void showPresetOptions(String boardId, BoardsListFragment2 boardsFragment) {
    FrameAnimationFragment presetFragment = null;
    // Below Lollipop the preset screen gets a simple placeholder from the list thumbnails. On
    // newer releases, or when no view holder is found, the fallback below runs with boardsLoader
    // set instead.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      ColoringCallbacks.Placeholders placeholders = createPlaceholder(boardId, boardsFragment);
      if (placeholders != null) {
        presetFragment = new FrameAnimationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BOARD_ID", boardId);
        bundle.putBoolean("SIMPLE_PLACEHOLDER", true);
        bundle.putParcelable("PLACEHOLDER_GRAY", placeholders.grayBitmap);
        bundle.putParcelable("PLACEHOLDER_USER", placeholders.userBitmap);
        bundle.putBoolean("ANIMATED_BOARD", placeholders.userVisible);
        presetFragment.setArguments(bundle);
      }
    }
    if (presetFragment == null) {
      presetFragment = new FrameAnimationFragment();
      Bundle bundle = new Bundle();
      bundle.putString("BOARD_ID", boardId);
      presetFragment.setArguments(bundle);
      // A non-null boardsLoader also makes showColoringFragment use no fade animations.
      presetFragment.boardsLoader = boardsFragment;
    }
    showColoringFragment(presetFragment);
  }

  @Override
  public final void enableHints() {
    // enableHints and disableHints pass true and false to onSoundStateChanged on whichever game
    // fragment getColoringFragment finds; nothing happens when none is open.
    BaseGameFragment gameFragment = getColoringFragment();
    if (gameFragment != null) {
      gameFragment.onSoundStateChanged(true);
    }
  }

  @Override
  public final void disableHints() {
    BaseGameFragment gameFragment = getColoringFragment();
    if (gameFragment != null) {
      gameFragment.onSoundStateChanged(false);
    }
  }

  @Override
  public final void onGameClosed() {
    // Going through onBackPressed means closing is throttled and uses the same asynchronous exit
    // as a hardware back press.
    onBackPressed();
  }

  @Override
  public final void showColoringAfterRecord(
      String boardId, BoardCardHolder.CardState state, ChannelType channelType) {
    ColoringBoardFragment fragment = new ColoringBoardFragment();
    Bundle bundle = new Bundle();
    bundle.putString("BOARD_ID", boardId);
    bundle.putParcelable("RECORD_TRANSITION", state);
    bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
    fragment.setArguments(bundle);
    // Below Lollipop the fragment gets a simple placeholder.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      fragment.simplePlaceholder = true;
    }
    Fragment recordFragment = getSupportFragmentManager().findFragmentByTag(RECORD_TAG);
    if (recordFragment != null) {
      // The record screen fades out slowly, over 900 ms, while the coloring screen replaces it.
      recordFragment.setReturnTransition(new Fade(Fade.OUT).setDuration(900));
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // With a hints pager open, popping back to HINTS removes the pager and everything above it,
    // with the pager's animation turned off first. Otherwise the pop goes back to the COLORING
    // entry.
    String popTag = HINTS_TAG;
    Fragment hintsFragment = fragmentManager.findFragmentByTag(HINTS_TAG);
    if (hintsFragment instanceof GamesPagerFragment) {
      ((GamesPagerFragment) hintsFragment).animateEnabled = false;
    } else {
      popTag = COLORING_TAG;
    }

    // Pop the open game screen together with everything above it
    getSupportFragmentManager().popBackStack(popTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // Restores the game container above the record container before the coloring screen is added.
    ViewElevationHelper.setViewElevation(findViewById(R.id.record_fragment), 0);
    ViewElevationHelper.setViewElevation(findViewById(R.id.game_fragment), 1);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.game_fragment, fragment, COLORING_TAG);
    fragmentTransaction.addToBackStack(COLORING_TAG);
    fragmentTransaction.commit();
  }

  /**
   * Looks first for a BaseGameFragment under COLORING, then for a hints pager's current game;
   * returns null when neither is present or getCurrentGame yields null.
   */
  public final BaseGameFragment getColoringFragment() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(COLORING_TAG);
    if (fragment instanceof BaseGameFragment) {
      return (BaseGameFragment) fragment;
    }
    fragment = getSupportFragmentManager().findFragmentByTag(HINTS_TAG);
    if (fragment instanceof GamesPagerFragment) {
      return ((GamesPagerFragment) fragment).getCurrentGame();
    }
    return null;
  }

  @Override
  public final void onSaveRequested() {
    // Saving and closing both leave through onBackPressed, so the game's exit preparation runs
    // first.
    onBackPressed();
  }

  @Override
  public void onCloseRequested() {
    onBackPressed();
  }

  @Override
  public final void onBoardSelected(
      String boardId,
      boolean animatedBoard,
      boolean putPixelMode,
      Bitmap grayThumbnail,
      Bitmap userThumbnail) {
    // Selections are dropped unless resumed is true; nothing is popped or replaced in that case.
    if (!resumed) {
      return;
    }
    // The chosen board always opens with the ALSO_LIKE_BOTTOM channel and shared content off.
    ColoringBoardFragment fragment = ColoringBoardFragment.newPlaceholderInstance(boardId,
        ChannelType.ALSO_LIKE_BOTTOM,
        grayThumbnail,
        userThumbnail,
        putPixelMode,
        animatedBoard,
        false);

    Fragment coloringFragment = getSupportFragmentManager().findFragmentByTag(COLORING_TAG);
    if (coloringFragment != null) {
      coloringFragment.setReturnTransition(new Fade(Fade.OUT).setDuration(300));
    }
    // Pops the top entry and pushes the new board, so it takes that screen's place instead of
    // stacking on it. Unlike the other paths, this one is not throttled.
    getSupportFragmentManager().popBackStack();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.game_fragment, fragment, COLORING_TAG);
    fragmentTransaction.addToBackStack(COLORING_TAG);
    fragmentTransaction.commit();
  }

  @SuppressLint("CheckResult")
  @Override
  public final void onBackPressed() {
    // A back press inside the throttle window is swallowed completely.
    if (!throttleTransition()) {
      return;
    }
    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
    String tag = null;
    // With an empty back stack, tag stays null. Otherwise it is the top entry's name, which
    // matches the fragment's tag.
    int index = backStackEntryCount - 1;
    if (index >= 0) {
      FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(index);
      tag = entry.getName();
    }
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
    if (fragment instanceof FrameAnimationFragment) {
      FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) fragment;
      // An open alignment panel takes the back press and is closed instead of leaving the screen.
      if (frameAnimationFragment.alignmentLayout.getVisibility() == View.VISIBLE) {
        frameAnimationFragment.closeAlignment();
        return;
      }
    }
    if (fragment instanceof BoardDetailFragment) {
      BoardDetailFragment detailFragment = (BoardDetailFragment) fragment;
      // When the detail screen should show a purchase offer, back launches the purchase flow and
      // stays on the screen.
      if (detailFragment.shouldShowPurchaseScreen()) {
        detailFragment.offerHandler = new OfferHandler(detailFragment);
        detailFragment.launchInAppPurchase();
        return;
      }
    }
    if (fragment instanceof GamesPagerFragment) {
      GamesPagerFragment pagerFragment = (GamesPagerFragment) fragment;
      BoardDetailFragment boardDetail = pagerFragment.getCurrentGame();
      boolean shouldShow = false;
      if (boardDetail != null) {
        shouldShow = boardDetail.shouldShowPurchaseScreen();
      }
      if (shouldShow) {
        // Fetches the current game again before launching the offer; the press is consumed even if
        // it is now null.
        boardDetail = pagerFragment.getCurrentGame();
        if (boardDetail != null) {
          boardDetail.offerHandler = new OfferHandler(boardDetail);
          boardDetail.launchInAppPurchase();
        }
        return;
      }
    }
    // Game screens exit asynchronously. CompletableDoFinally runs TaskDispatcher kind 2 once
    // prepareExit completes, fails or is disposed. AutoDispose disposes the subscription at
    // ON_DESTROY.
    if (fragment instanceof BaseGameFragment) {
      BaseGameFragment gameFragment = (BaseGameFragment) fragment;
      Completable prepareTask = gameFragment.prepareExit();
      TaskDispatcher exitHandler = new TaskDispatcher(this, 2);

      CompletableDoFinally terminalTask = new CompletableDoFinally(prepareTask, exitHandler);
      AutoDisposeConverter subscription = AutoDispose.autoDisposable(
          AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
      ErrorConsumer errorConsumer = new ErrorConsumer(
          1);
      CompletionAction completeAction = new CompletionAction(0);
      ((CompletableSubscribeProxy) terminalTask.as(subscription)).subscribe(
          new CallbackCompletableObserver(errorConsumer, completeAction));
    } else if (fragment instanceof RecordFragment) {
      // A record screen fades out over 300 ms and only its own entry is popped.
      fragment.setReturnTransition(new Fade(Fade.OUT).setDuration(300));
      getSupportFragmentManager().popBackStack();
    } else {
      // Any other top fragment, or none, gets the platform's default back handling.
      super.onBackPressed();
    }
  }

  @Override
  public final void openBoardById(
      String boardId,
      ChannelType channelType,
      BoardsListFragment boardsFragment,
      boolean putPixelMode,
      boolean sharedContent,
      boolean simplePlaceholder) {
    // Same placeholder-then-fallback pattern as showPresetOptions, but built through
    // ColoringBoardFragment's factory methods.
    ColoringBoardFragment boardFragment = null;
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      ColoringCallbacks.Placeholders placeholders = createPlaceholder(boardId, boardsFragment);
      if (placeholders != null) {
        boardFragment = ColoringBoardFragment.newPlaceholderInstance(boardId,
            channelType,
            placeholders.grayBitmap,
            placeholders.userBitmap,
            putPixelMode,
            placeholders.userVisible,
            sharedContent);
      }
    }
    if (boardFragment == null) {
      boardFragment = ColoringBoardFragment.newInstance(boardId, channelType, putPixelMode, sharedContent);
      // simplePlaceholder and boardsLoader apply only on the fallback path.
      boardFragment.simplePlaceholder = simplePlaceholder;
      boardFragment.boardsLoader = boardsFragment;
    }
    showColoringFragment(boardFragment);
  }

  public final void showColoringFragment(BaseGameFragment fragment) {
    // Only one game screen may exist at a time; a second open request is ignored.
    if (getSupportFragmentManager().findFragmentByTag(COLORING_TAG) != null) {
      return;
    }
    int enter = R.anim.activity_fade_in;
    int exit = R.anim.activity_fade_out;
    // For example, opening from a known list gives enter and exit 0, so no custom animation plays;
    // with no list, the fade resources are used.
    if (fragment.boardsLoader != null) {
      enter = 0;
      exit = 0;
    }
    replaceColoringFragment(fragment, enter, exit);
  }

  public final void replaceColoringFragment(BaseGameFragment fragment, int enter, int exit) {
    // Repeats the duplicate check because this method is public and can be called directly.
    if (getSupportFragmentManager().findFragmentByTag(COLORING_TAG) != null) {
      return;
    }
    // The throttle is applied here, after the duplicate check, so every open path shares it.
    if (!throttleTransition()) {
      return;
    }
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.addToBackStack(COLORING_TAG);
    // Custom animations: enter, exit, pop enter, pop exit
    fragmentTransaction.setCustomAnimations(enter, 0, 0, exit);
    fragmentTransaction.replace(R.id.game_fragment, fragment, COLORING_TAG);
    fragmentTransaction.commit();
  }

  public final ColoringCallbacks.Placeholders createPlaceholder(
      String boardId, BoardsListFragment boardsFragment) {
    // Returns null when the id, the list or its view holder is missing; callers then build a
    // non-placeholder fragment.
    if (boardId == null || boardsFragment == null) {
      return null;
    }
    BoardsListAdapter.BoardViewHolder viewHolder = boardsFragment.findViewHolderById(boardId);
    if (viewHolder == null) {
      return null;
    }
    ColoringCallbacks.Placeholders placeholder = new ColoringCallbacks.Placeholders();
    if (viewHolder.grayScaleImage != null) {
      // The cast requires the image view to hold a BitmapDrawable.
      BitmapDrawable drawable = (BitmapDrawable) viewHolder.grayScaleImage.getDrawable();
      if (drawable != null) {
        placeholder.grayBitmap = drawable.getBitmap();
      }
    }
    if (viewHolder.userColoredImage != null) {
      BitmapDrawable drawable = (BitmapDrawable) viewHolder.userColoredImage.getDrawable();
      if (drawable != null) {
        placeholder.userBitmap = drawable.getBitmap();
      }
    }
    // Hard boards swap the user bitmap for a blurred image sized from half the screen width in
    // both dimensions, e.g. 540 and 540 on a 1080-pixel-wide display.
    if (viewHolder.badgeHardContainer.getVisibility() == View.VISIBLE) {
      int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
      placeholder.userBitmap = BlurUtils.blur(App.getContext(), widthPixels / 2, widthPixels / 2, 0.5f);
    }
    if (viewHolder.badgeAnimContainer != null) {
      // userVisible follows the animation badge's visibility and keeps its default when the badge
      // container is absent.
      placeholder.userVisible = viewHolder.badgeAnimContainer.getVisibility() == View.VISIBLE;
    }
    return placeholder;
  }

  public final boolean throttleTransition() {
    // Example: an accepted call at uptime 1000 sets the limit to 1450; calls at 1400 or 1450 are
    // refused, and a call at 1451 passes. Refused calls do not move the limit.
    if (lastTransitionTime >= SystemClock.uptimeMillis()) {
      return false;
    }
    lastTransitionTime = SystemClock.uptimeMillis() + 450;
    return true;
  }

  public final void showHardBoard(
      String boardId,
      ChannelType channelType,
      BoardsListFragment boardsFragment,
      boolean putPixelMode,
      boolean sharedContent) {
    // Unlike the preset screen, the hard-board placeholder bundle also carries the pixel mode,
    // shared-content flag and channel.
    HardColoringFragment boardFragment = null;
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      ColoringCallbacks.Placeholders placeholders = createPlaceholder(boardId, boardsFragment);
      if (placeholders != null) {
        boardFragment = new HardColoringFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BOARD_ID", boardId);
        bundle.putBoolean("SIMPLE_PLACEHOLDER", true);
        bundle.putParcelable("PLACEHOLDER_GRAY", placeholders.grayBitmap);
        bundle.putParcelable("PLACEHOLDER_USER", placeholders.userBitmap);
        bundle.putBoolean("PUT_PIXEL_MODE", putPixelMode);
        bundle.putBoolean("SHARED_COMMON_CONTENT", sharedContent);
        bundle.putBoolean("ANIMATED_BOARD", placeholders.userVisible);
        bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
        boardFragment.setArguments(bundle);
      }
    }
    if (boardFragment == null) {
      boardFragment = new HardColoringFragment();
      Bundle bundle = new Bundle();
      bundle.putString("BOARD_ID", boardId);
      bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
      bundle.putBoolean("PUT_PIXEL_MODE", putPixelMode);
      bundle.putBoolean("SHARED_COMMON_CONTENT", sharedContent);
      boardFragment.setArguments(bundle);
      // Only the fallback fragment keeps a link to the list, which also turns off the fade
      // animations.
      boardFragment.boardsLoader = boardsFragment;
    }
    showColoringFragment(boardFragment);
  }

  public final void showSecretBoard(
      String boardId,
      ChannelType channelType,
      BoardsListFragment boardsFragment,
      boolean putPixelMode,
      boolean sharedContent) {
    // Mirrors showHardBoard, with GameBoardFragment as the secret-board screen.
    GameBoardFragment boardFragment = null;
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      ColoringCallbacks.Placeholders placeholders = createPlaceholder(boardId, boardsFragment);
      if (placeholders != null) {
        boardFragment = new GameBoardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BOARD_ID", boardId);
        bundle.putBoolean("SIMPLE_PLACEHOLDER", true);
        bundle.putParcelable("PLACEHOLDER_GRAY", placeholders.grayBitmap);
        bundle.putParcelable("PLACEHOLDER_USER", placeholders.userBitmap);
        bundle.putBoolean("PUT_PIXEL_MODE", putPixelMode);
        bundle.putBoolean("ANIMATED_BOARD", placeholders.userVisible);
        bundle.putBoolean("SHARED_COMMON_CONTENT", sharedContent);
        bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
        boardFragment.setArguments(bundle);
      }
    }
    if (boardFragment == null) {
      boardFragment = new GameBoardFragment();
      Bundle bundle = new Bundle();
      bundle.putString("BOARD_ID", boardId);
      bundle.putSerializable("USER_EVENT_CHANNEL_TYPE", channelType);
      bundle.putBoolean("PUT_PIXEL_MODE", putPixelMode);
      bundle.putBoolean("SHARED_COMMON_CONTENT", sharedContent);
      boardFragment.setArguments(bundle);
      boardFragment.boardsLoader = boardsFragment;
    }
    showColoringFragment(boardFragment);
  }
}
