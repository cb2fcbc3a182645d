/*
 * Shows a floating card copy of a board tile over the tile's place in the window, and drives its
 * fade, corner radius, badge alpha and background color while it turns into the board view.
 * prepare must run first: it finds the visible tile holder, records its window location, copies
 * badge visibilities and drawables, and then shows the card at progress 0. Update listeners then
 * call setProgress, applyAlpha, updateFade, updateGray and updateCardColor with a 0..1 fraction,
 * and the two Completable factories wrap the transition callbacks. hide and onDestroy cancel
 * running animations, and onDestroy also nulls every view reference, so only hide and applyAlpha
 * still guard against that state afterwards.
 */
package app.board.transition;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.adapters.BoardsListAdapter;
import app.adapters.BoardsListAdapter.BoardViewHolder;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;
import app.core.MultiCallback;
import app.transport.DeferredAction;
import display.DisplayUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.internal.operators.completable.CompletableCreate;

import java.util.Collections;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.events.BoardUpdatedEvent;
import sandbox.art.sandbox.events.PersonalBoardUpdatedEvent;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public class BoardCard implements CardPreview {

  // final values
  public final int extraSizeDp;
  /**
   * Blends between the game background color and -1, which as an ARGB int is opaque white.
   */
  public final ArgbEvaluator argbEvaluator;
  public final DecelerateInterpolator decelerateInterpolator;
  /**
   * Corner radius of the card view when it was bound; applyAlpha scales it by progress, so the
   * card starts square and reaches this radius at 1.
   */
  public final float baseRadius;
  /**
   * Resolved once from the game_background resource; if it equals -1 (white), updateCardColor does
   * nothing.
   */
  public final int backgroundColor;

  /**
   * Supplies the visible tile holders; onDestroy sets it to null, so prepare must not run after
   * that.
   */
  public BoardsListFragment dataSource;

  // boardId
  public final String boardId;

  /**
   * Window x,y of the tile, set by prepare; it stays null until prepare finds a visible holder,
   * and isPrepared reports exactly that.
   */
  public int[] location;
  /**
   * Pixel size from computeCornerRadius, stored by prepare.
   */
  public float boardRadius;

  /**
   * cancelAnimations removes this animator's update listeners, cancels it and clears the field.
   */
  @Nullable
  public ValueAnimator animator;

  // view components
  public RelativeLayout controlsLayout;
  public RelativeLayout rootCardView;
  public ImageView grayImage;
  public ImageView currentFrameImage;
  public ImageView userColoredImage;
  public CardView cardView;

  public Button similarButton;

  public TextView badgeNew;
  public ImageView paidIcon;
  public LinearLayout badgeAnimContainer;
  public LinearLayout badgeHardContainer;
  public LinearLayout cardBorder;

  public GameView gameView;

  public SlidingUpPanelLayout slidingLayout;
  public RelativeLayout rootLayout;
  public LinearLayout animationLayout;

  // runtime state
  @Nullable
  public PreDrawListener preDrawListener;
  /**
   * The observer and listener pair is removed in onDestroy only while the observer is still alive,
   * and both fields are cleared there.
   */
  @Nullable
  public ViewTreeObserver preDrawObserver;

  /**
   * Views are bound first because baseRadius reads the bound card view's radius.
   */
  public BoardCard(View inflatedView, String boardId, BoardsListFragment dataSource, int extraSizeDp) {
    bindViews(inflatedView);
    baseRadius = cardView.getRadius();
    this.dataSource = dataSource;
    this.boardId = boardId;

    decelerateInterpolator = new DecelerateInterpolator();
    this.extraSizeDp = extraSizeDp;
    argbEvaluator = new ArgbEvaluator();
    backgroundColor = ContextCompat.getColor(inflatedView.getContext(), R.color.game_background);
  }

  /**
   * Each child is found by id in the inflated view; an id missing from the layout leaves its field
   * null.
   */
  public void bindViews(View parentView) {
    controlsLayout = parentView.findViewById(R.id.controls);
    rootCardView = parentView.findViewById(R.id.root_card_view);
    grayImage = parentView.findViewById(R.id.gray_scale_image);
    currentFrameImage = parentView.findViewById(R.id.animation_current_frame_image);
    userColoredImage = parentView.findViewById(R.id.user_colored_image);

    cardView = parentView.findViewById(R.id.card_view);
    similarButton = parentView.findViewById(R.id.similar_button);

    badgeNew = parentView.findViewById(R.id.badge_new);

    paidIcon = parentView.findViewById(R.id.icon_paid);
    badgeAnimContainer = parentView.findViewById(R.id.badge_anim_container);
    badgeHardContainer = parentView.findViewById(R.id.badge_hard_container);
    TextView badgeAnimText = parentView.findViewById(R.id.badge_anim);
    cardBorder = parentView.findViewById(R.id.card_boarder);

    slidingLayout = parentView.findViewById(R.id.sliding_layout);
    rootLayout = parentView.findViewById(R.id.root_layout);
    animationLayout = parentView.findViewById(R.id.animation_layout);
    gameView = parentView.findViewById(R.id.game_view);
  }

  /**
   * If the tile has scrolled out of view, nothing changes, location stays null and isPrepared
   * returns false. Order matters: applySnapshot places the card at location, so location must be
   * computed before it.
   */
  @Override
  public final void prepare() {
    // Snapshot current tile state; bail if no longer visible
    BoardViewHolder view = dataSource.findVisibleViewHolder(boardId);
    if (view == null) {
      return;
    }

    // Compute location in window coordinates
    location = computeLocation(view);

    // Compute corner radius
    boardRadius = computeCornerRadius(view);

    // Apply snapshot-based properties
    applySnapshot(view);

    // Show the card
    rootCardView.setAlpha(1.f);

    // Start with hidden badges and square corners
    applyAlpha(0f, false);
  }

  /**
   * Starts at (0, root layout height), just below the bottom edge, and when a holder is given
   * overwrites both values with the tile container's window coordinates. A tile at window (40,
   * 300) gives {40, 300}; adding zero and taking the ceiling leave y as it is.
   */
  public final int[] computeLocation(BoardViewHolder view) {
    int[] location = { 0, rootLayout.getHeight() };

    if (view != null) {
      ((View) view.grayScaleImage.getParent()).getLocationInWindow(location);
      location[1] = (int) Math.ceil(location[1]
          + 0);
    }
    return location;
  }

  /**
   * Uses 72 dp by default, extraSizeDp + 72 for the BoardsListFragment2 list, otherwise 60 dp when
   * the tile shows its animation badge, and converts the result to pixels. With extraSizeDp 8 the
   * second list gives 80 dp.
   */
  public float computeCornerRadius(@NonNull BoardViewHolder view) {
    // Size in dp depends on the list type and on whether the anim badge is shown
    float sizeDp = 72;
    if (dataSource instanceof BoardsListFragment2) {
      sizeDp = extraSizeDp + 72;
    } else if (view.badgeAnimContainer.getVisibility() == View.VISIBLE) {
      sizeDp = 60;
    }
    return DisplayUtils.dpToPx(sizeDp);
  }

  /**
   * Copies the tile's badge visibilities, sizes the card to the tile container and places it at
   * location with a top-left pivot and unit scale, leaving it transparent until prepare shows it.
   * location must already be set, or the translation calls fail.
   */
  public void applySnapshot(BoardViewHolder view) {
    badgeNew.setVisibility(view.badgeNew.getVisibility());
    similarButton.setVisibility(view.similarButton.getVisibility());
    paidIcon.setVisibility(view.paidIcon.getVisibility());
    badgeAnimContainer.setVisibility(view.badgeAnimContainer.getVisibility());
    badgeHardContainer.setVisibility(view.badgeHardContainer.getVisibility());

    // Apply snapshot-based properties
    ViewGroup.LayoutParams params = rootCardView.getLayoutParams();
    params.width = ((View) view.grayScaleImage.getParent()).getWidth();
    params.height = (int) Math.ceil(((View) view.grayScaleImage.getParent()).getHeight() - 0);
    rootCardView.setPivotX(0f);
    rootCardView.setPivotY(0f);
    rootCardView.setScaleX(1f);
    rootCardView.setScaleY(1f);
    rootCardView.setTranslationX(location[0]);
    rootCardView.setTranslationY(location[1]);
    rootCardView.setAlpha(0f);

    // Drawables are cloned through their constant state and mutated, so alpha changes on the card
    // do not reach the tile's images; a drawable with no constant state leaves the card image as
    // it was.
    Drawable bg = view.grayScaleImage.getDrawable();
    if (bg != null && bg.getConstantState() != null) {
      grayImage.setImageDrawable(bg.getConstantState().newDrawable().mutate());
    }
    Drawable userColored = view.userColoredImage.getDrawable();
    if (userColored != null && userColored.getConstantState() != null) {
      userColoredImage.setImageDrawable(userColored.getConstantState().newDrawable().mutate());
    }
  }

  @Override
  public final boolean isPrepared() {
    return location != null;
  }

  @Override
  public boolean isAnimatable() {
    return true;
  }

  @Override
  public final Bitmap getUserBitmap() {
    return copyDrawableBitmap(userColoredImage);
  }

  @Override
  public final Bitmap getGrayBitmap() {
    return copyDrawableBitmap(grayImage);
  }

  /**
   * Returns a mutable copy of the bitmap in the same config, so callers can draw on it without
   * changing the displayed one; a null view, a non-bitmap drawable or a missing bitmap gives null.
   */
  public static Bitmap copyDrawableBitmap(@Nullable ImageView image) {
    if (image != null) {
      Drawable drawable = image.getDrawable();
      if (drawable instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap != null ? bitmap.copy(bitmap.getConfig(), true) : null;
      }
    }
    return null;
  }

  /**
   * On each subscription, CompletableCreate passes that subscriber's emitter to a DeferredAction
   * that holds this card, the board and the frame.
   */
  @Override
  public Completable createPreviewTransition(Board board, @Nullable Bitmap userFrame) {
    return new CompletableCreate(new DeferredAction(this, board, userFrame));
  }

  /**
   * Same pattern, using a MultiCallback built with this card and the value 10.
   */
  @Override
  public Completable createDelayedTransition() {
    return new CompletableCreate(new MultiCallback(this, 10));
  }

  /**
   * Maps fraction 0..1 onto gray alpha 0.5..1 and current-frame alpha 1..0 over the first half,
   * then blends the card color. At 0.25 the gray image is at 0.625 and the frame at 0.5; from 0.5
   * onward the frame stays at 0.
   */
  public void updateFade(float fraction) {
    // 0.5f to 1.0f
    grayImage.setAlpha(0.5f + fraction * 0.5f);

    // Frame alpha changes only when setPreview has supplied a frame drawable.
    if (currentFrameImage.getDrawable() != null) {
      // 1.0f to 0.0f
      float alpha = 1f - 2f * fraction;
      alpha = alpha < 0 ? 0 : alpha;
      currentFrameImage.setAlpha(alpha);
    }

    updateCardColor(fraction);
  }

  @Override
  public void hide() {
    // Returns early once clearViews has run, so it can still be called after onDestroy.
    if (rootCardView == null) {
      return;
    }
    cancelAnimations();
    rootCardView.setVisibility(View.GONE);
  }

  /**
   * Expects bound views; only animationLayout is null-checked. The root view's animator listener
   * is cleared because a ViewPropertyAnimator keeps its listener for later animations.
   */
  public void cancelAnimations() {
    rootCardView.animate().cancel();
    rootCardView.animate().setListener(null);

    slidingLayout.animate().cancel();

    if (animationLayout != null) {
      animationLayout.animate().cancel();
    }

    controlsLayout.animate().cancel();

    if (animator != null) {
      animator.removeAllUpdateListeners();
      animator.cancel();
      animator = null;
    }
  }

  @Override
  public void onDestroy() {
    // Removing a listener from an observer that is no longer alive throws, hence the isAlive
    // check. Animations are cancelled before clearViews because cancelling needs the views.
    if ((cardView != null) && preDrawObserver != null && preDrawObserver.isAlive()
        && (preDrawListener != null)) {
      preDrawObserver.removeOnPreDrawListener(preDrawListener);
    }
    preDrawListener = null;
    preDrawObserver = null;

    cancelAnimations();

    clearViews();

    dataSource = null;
  }

  /**
   * Drives badges, corner radius and background color together; the border is left as it is
   * because animate is false.
   */
  public void setProgress(float progress) {
    applyAlpha(progress, false);

    updateCardColor(progress);
  }

  /**
   * Blends from backgroundColor at progress 0 to white at 1, channel by channel, so 0.5 gives the
   * midpoint of each channel.
   */
  public final void updateCardColor(float progress) {
    if (-1 == backgroundColor) {
      return;
    }
    int color = (int) argbEvaluator.evaluate(progress, backgroundColor, -1);
    cardView.setCardBackgroundColor(color);
  }

  /**
   * Fades the gray image from 1 at progress 0 to 0.5 at 1, the reverse of updateFade's range.
   */
  public void updateGray(float progress) {
    grayImage.setAlpha(1f - 0.5f * progress);
  }

  /**
   * Sets each badge's alpha to progress and scales the corner radius, snapping values under 1 px
   * to 0. Only with animate set does the border follow 2p² − p, which stays at or below 0 up to p
   * = 0.5 and reaches 1 at p = 1; for example p = 0.75 gives 0.375.
   */
  public void applyAlpha(float progress, boolean animate) {
    if (rootCardView == null) {
      return;
    }
    badgeNew.setAlpha(progress);
    similarButton.setAlpha(progress);
    paidIcon.setAlpha(progress);
    badgeAnimContainer.setAlpha(progress);
    badgeHardContainer.setAlpha(progress);
    float radius = baseRadius * progress;
    radius = radius < 1f ? 0 : radius;
    cardView.setRadius(radius);
    if (animate) {
      // y = 2x^2 - x
      cardBorder.setAlpha((float) (2 * Math.pow(progress, 2) - progress));
    }
  }

  /**
   * Does nothing for a null board. Shows the gray preview if one exists, regenerates the user mask
   * and shows it, posts an update event when the mask was missing before or its pixels changed,
   * and then shows the optional current frame at full alpha.
   */
  public void setPreview(@Nullable Board board, @Nullable Bitmap frame) {
    if (board == null) {
      return;
    }

    Resources resources = App.getContext().getResources();

    // Gray
    Bitmap gray = board.getPreviewGray();
    if (gray != null) {
      BitmapDrawable drawable = new BitmapDrawable(resources, gray);
      drawable.setFilterBitmap(false);
      grayImage.setImageDrawable(drawable);
    }

    // User colored
    Bitmap oldBitmap = board.getPreviewUserMask();

    // Only the MASK preview type is regenerated; the mask read before this call is compared with
    // the one read after it.
    BoardPreviewGenerator.generate(board,
        Collections.singletonList(BoardPreviewGenerator.Type.MASK));

    BitmapDrawable drawable =
        new BitmapDrawable(resources, board.getPreviewUserMask());
    drawable.setFilterBitmap(false);

    Bitmap newBitmap = board.getPreviewUserMask();
    // Recycled bitmaps are kept out of the pixel comparison, and a null new mask after a non-null
    // old one posts no event. Personal boards get their own event type.
    if (oldBitmap == null ||
        (newBitmap != null && !oldBitmap.isRecycled() && !newBitmap.isRecycled() &&
            !oldBitmap.sameAs(newBitmap))) {
      // Notify when the user mask is new or has changed
      if (board.hasProperty(Board.Property.PERSONAL_CONTENT)) {
        TrackerHolder.getInstance().post(new PersonalBoardUpdatedEvent(board));
      } else {
        TrackerHolder.getInstance().post(new BoardUpdatedEvent(board));
      }
    }

    userColoredImage.setImageDrawable(drawable);

    if (frame != null) {
      // Animation 'current frame' style
      BitmapDrawable currentFrameDrawable = new BitmapDrawable(resources, frame);
      currentFrameDrawable.setFilterBitmap(false);
      currentFrameImage.setImageDrawable(currentFrameDrawable);
      currentFrameImage.setAlpha(1f);
    }
  }

  /**
   * Drops every view reference; hide and applyAlpha test rootCardView to detect this state.
   */
  public void clearViews() {
    controlsLayout = null;
    rootCardView = null;
    grayImage = null;
    currentFrameImage = null;
    userColoredImage = null;
    cardView = null;
    similarButton = null;
    badgeNew = null;
    paidIcon = null;
    badgeAnimContainer = null;
    badgeHardContainer = null;
    cardBorder = null;
    slidingLayout = null;
    rootLayout = null;
    animationLayout = null;
    gameView = null;
  }

  /**
   * Runs on the next pre-draw and unregisters itself first, so it fires once. On the following loop
   * pass it completes the callback, uncovers the tile and hides the card.
   */
  public static final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final BoardCard card;
    public final BoardsListAdapter.BoardViewHolder holder;
    public final CompletableEmitter callback;

    public PreDrawListener(BoardCard card,
        BoardsListAdapter.BoardViewHolder holder, CompletableEmitter callback) {
      this.card = card;
      this.holder = holder;
      this.callback = callback;
    }

    @Override
    public final boolean onPreDraw() {
      // If the card's views are already cleared, nothing is done and the draw goes ahead.
      View view = card.rootCardView;
      if (view != null) {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // The card is snapshotted again so it matches the tile as laid out for this frame.
        card.applySnapshot(holder);
        // Because hide runs after onComplete, subscribers see completion while the card is still
        // on screen.
        card.rootCardView.post(() -> {
          callback.onComplete();

          holder.contentOverlay.setVisibility(View.GONE);
          card.hide();
        });
      }
      // Returning true lets the current frame draw.
      return true;
    }
  }
}
