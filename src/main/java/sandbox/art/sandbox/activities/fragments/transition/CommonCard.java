/*
 * Builds a transition card that overlays a copy of a board's list card and animates it. prepare
 * asks the fragment for the board's view holder. It records the holder's window position and an
 * expanded height, then copies the holder's badge visibility, size, position and images onto the
 * overlay. bindPreview and runTransition return Completables whose work starts on subscribe. While
 * they run, the progress methods drive alpha, corner radius and a background fade from the game
 * background to white. onDestroy removes the pre-draw listener, cancels animations and unbinds the
 * views, after which updateAlpha does nothing.
 */
package sandbox.art.sandbox.activities.fragments.transition;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import b.h.c.a_2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.internal.operators.completable.CompletableCreate;

import java.util.Collections;

import main.app.core.adapters.BoardsAdapter;
import main.app.core.events.BoardUpdatedEvent;
import main.app.core.events.PersonalBoardUpdatedEvent;
import main.app.core.services.AppContext;
import main.app.core.services.EventDispatcher;
import main.app.core.ui.fragments.NestedBoardsListFragment;
import main.app.core.ui.fragments.transition.CommonCardPreviewOnSubscribe;
import main.app.core.ui.fragments.transition.CommonCardTransitionOnSubscribe;
import main.app.core.ui.fragments.transition.TransitionCard;
import main.app.core.ui.fragments.transition.TransitionCardDefaults;
import main.app.core.utils.AppUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.BoardsListFragment;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public class CommonCard implements TransitionCard {
  public final String boardId;
  public final int position;

  /**
   * Radius of the bound card view read at construction. updateAlpha scales it by progress, so this
   * is the radius at progress 1.
   */
  public float cornerRadius;

  /**
   * Window position of the matching list card, set by prepare. It stays null until prepare finds a
   * view holder, and isPrepared checks exactly that.
   */
  public int[] windowLocation;
  /**
   * Expanded height from computeHeightDp, already converted to pixels.
   */
  public float contentHeight;

  @BindView public Button similarButton;
  @BindView public TextView badgeNew;
  @BindView public ImageView iconPaid;
  @BindView public LinearLayout badgeAnimation;
  @BindView public LinearLayout badgeHard;

  @BindView public RelativeLayout controls;

  @BindView public RelativeLayout rootCardView;
  @BindView public RelativeLayout rootLayout;

  @BindView public CardView cardView;

  @BindView public ImageView grayScaleImage;
  @BindView public LinearLayout animationLayout;
  @BindView public ImageView animCurrentFrameImage;
  @BindView public ImageView userColoredImage;

  @BindView public SlidingUpPanelLayout slidingUpPanelLayout;

  @BindView public GameView gameView;

  /**
   * Set by ButterKnife.bind in the constructor and set to null in onDestroy. updateAlpha treats
   * null here as "views already unbound".
   */
  public Unbinder unbinder;

  /**
   * This class only tears it down: cancelAnimations removes its update listeners, cancels it and
   * drops the reference.
   */
  public ValueAnimator animator;
  public final Interpolator interpolator;

  /**
   * The observer and its pre-draw listener are both kept so that onDestroy can remove the listener
   * while the observer is still alive.
   */
  public ViewTreeObserver viewTreeObserver;
  public ViewTreeObserver.OnPreDrawListener preDrawListener;

  public final ArgbEvaluator colorEvaluator;

  /**
   * Game background color resolved once. updateBackgroundColor fades from it toward white.
   */
  public final int backgroundColor;

  public BoardsListFragment fragment;

  @BindView public LinearLayout cardBorder;

  public CommonCard(View view, String boardId,
                    BoardsListFragment fragment, int position) {
    // Binding must come first because the next line reads the bound card view's radius.
    this.unbinder = ButterKnife.bind(this, view);

    this.cornerRadius = this.cardView.getRadius();

    this.fragment = fragment;
    this.boardId = boardId;
    this.interpolator = new DecelerateInterpolator();
    this.position = position;

    this.colorEvaluator = new ArgbEvaluator();
    this.backgroundColor = a_2.b(view.getContext(), R.color.game_background);
  }

  @Override
  public boolean isPrepared() {
    return this.windowLocation != null;
  }

  @Override
  public Bitmap getUserColoredBitmap() {
    return copyDrawableBitmap(this.userColoredImage);
  }

  @Override
  public g.c.a_2 bindPreview(Board board, Bitmap previewColoredImage) {
    // The work lives in the onSubscribe object and runs only when the returned Completable is
    // subscribed.
    CommonCardPreviewOnSubscribe onSubscribe = new CommonCardPreviewOnSubscribe(this, board, previewColoredImage);
    return new CompletableCreate(onSubscribe);
  }

  @Override
  public Bitmap getGrayScaleBitmap() {
    return copyDrawableBitmap(this.grayScaleImage);
  }

  @Override
  public g.c.a_2 runTransition() {
    CommonCardTransitionOnSubscribe onSubscribe = new CommonCardTransitionOnSubscribe(this);
    return new CompletableCreate(onSubscribe);
  }

  @Override
  public boolean isTransitionAvailable() {
    return TransitionCardDefaults.isTransitionAvailable(this);
  }

  @Override
  public void prepare() {
    // When the fragment has no holder for this board, prepare leaves windowLocation null, so
    // isPrepared stays false and nothing is copied.
    BoardsAdapter.BoardViewHolder info = findBoardInfo();
    if (null == info) {
      return;
    }

    // The location must be stored before applyState, which reads windowLocation for the overlay's
    // translation.
    this.windowLocation = computeWindowLocation(info);
    this.contentHeight = computeHeightDp(info);
    applyState(info);

    // applyState hides the root. It is shown again here, while badges start transparent and the
    // corner radius starts at 0.
    this.rootCardView.setAlpha(1F);
    updateAlpha(0F, false);
  }

  @Override
  public void hide() {
    // Once the views are unbound there is nothing to hide.
    if (null == this.rootCardView){
      return;
    }

    cancelAnimations();

    this.rootCardView.setVisibility(View.GONE);
  }

  public void cancelAnimations() {
    this.rootCardView.animate().cancel();
    // The listener is cleared after cancel so it does not stay attached to later animations
    // started on the same view.
    this.rootCardView.animate().setListener(null);
    this.slidingUpPanelLayout.animate().cancel();
    // animationLayout is the one view checked for null here, so it may be absent from the layout.
    if (null != animationLayout) {
      this.animationLayout.animate().cancel();
    }
    this.controls.animate().cancel();
    if (null != this.animator) {
      this.animator.removeAllUpdateListeners();
      this.animator.cancel();
      this.animator = null;
    }
  }

  /**
   * Returns a mutable copy of the bitmap behind a BitmapDrawable, so callers can change it without
   * touching the shown image. It returns null for a null view, a drawable that is not a
   * BitmapDrawable, or one without a bitmap.
   */
  public final Bitmap copyDrawableBitmap(ImageView imageView) {
    if (null == imageView){
      return null;
    }

    Drawable drawable = imageView.getDrawable();
    if (drawable instanceof BitmapDrawable){
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (null != bitmap){
        return bitmap.copy(bitmap.getConfig(), true);
      }
    }

    return null;
  }

  /**
   * Expanded height depends on the fragment and on the animation badge.
   */
  public float computeHeightDp(BoardsAdapter.BoardViewHolder info) {
    int boardHeightDp;

    // In the nested fragment the height grows with list position, e.g. position 3 gives 75 dp.
    // Otherwise it is 60 dp when the list card shows the animation badge and 72 dp when it does
    // not.
    if (this.fragment instanceof NestedBoardsListFragment){
      boardHeightDp = position + 72;
    } else if (info.badgeAnimation.getVisibility() == View.VISIBLE) {
      boardHeightDp = 60;
    } else {
      boardHeightDp = 72;
    }
    // The returned value is in pixels, not dp.
    return AppUtils.dpToPx(boardHeightDp);
  }

  public BoardsAdapter.BoardViewHolder findBoardInfo() {
    // May return null when the fragment holds no view holder for the board; prepare checks for
    // that.
    return fragment.findViewHolder(this.boardId);
  }

  public final int[] computeWindowLocation(BoardsAdapter.BoardViewHolder info) {
    // Fallback when info is null: x is 0 and y is the root layout's height, which places the card
    // at the bottom edge of the root.
    int[] windowLocation = new int[]{0, this.rootLayout.getHeight()};

    if (info != null){
      // getLocationInWindow overwrites both entries with the list card's position in the window.
      info.cardView.getLocationInWindow(windowLocation);
      windowLocation[1] = (int)Math.ceil(windowLocation[1] + 0F);
    }
    return windowLocation;
  }

  public void applyState(BoardsAdapter.BoardViewHolder info){
    // Mirrors the list card's badge visibility so the overlay shows the same badges.
    this.badgeNew.setVisibility(info.badgeNew.getVisibility());
    this.similarButton.setVisibility(info.similarButton.getVisibility());
    this.iconPaid.setVisibility(info.iconPaid.getVisibility());
    this.badgeAnimation.setVisibility(info.badgeAnimation.getVisibility());
    this.badgeHard.setVisibility(info.badgeHard.getVisibility());

    ViewGroup.LayoutParams cLayoutParams = this.rootCardView.getLayoutParams();
    // Sizes the overlay to the list card's current measured width and height.
    cLayoutParams.width = info.cardView.getWidth();

    cLayoutParams.height = (int)Math.ceil(info.cardView.getHeight() - 0F);

    // A top-left pivot, scale 1 and translation to the window location line the overlay's corner
    // up with the list card's corner.
    this.rootCardView.setPivotX(0);
    this.rootCardView.setPivotY(0);
    this.rootCardView.setScaleX(1);
    this.rootCardView.setScaleY(1);
    this.rootCardView.setTranslationX(this.windowLocation[0]);
    this.rootCardView.setTranslationY(this.windowLocation[1]);

    // Kept invisible until prepare sets alpha back to 1.
    this.rootCardView.setAlpha(0);

    Drawable grayDrawable = info.grayScaleImage.getDrawable();
    // Drawables are cloned through their constant state and mutated, so changes made to the
    // overlay's images do not reach the list card's drawables.
    if (null != grayDrawable && null != grayDrawable.getConstantState()){
      this.grayScaleImage.setImageDrawable(grayDrawable.getConstantState().newDrawable().mutate());
    }

    Drawable userColoredDrawable = info.userColoredImage.getDrawable();
    if (null != userColoredDrawable && null != userColoredDrawable.getConstantState()){
      this.userColoredImage.setImageDrawable(userColoredDrawable.getConstantState().newDrawable().mutate());
    }
  }

  public void applyProgress(float progress){
    // The gray image goes from half opacity at 0 to full opacity at 1, e.g. progress 0.4 gives
    // 0.7.
    this.grayScaleImage.setAlpha(progress*0.5f + 0.5f);
    updateCurrentFrameAlpha(progress);
    updateBackgroundColor(progress);
  }

  @Override
  public void onDestroy() {
    if (null != cardView) {
      // The listener is removed only while the observer is alive, because a ViewTreeObserver that
      // is no longer alive throws on calls.
      if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
        if (preDrawListener != null) {
          viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }
      }
    }
    preDrawListener = null;
    viewTreeObserver = null;
    cancelAnimations();
    // onDestroy is meant to run once: after it, the views and unbinder are null, and a second
    // unbind would throw.
    unbinder.unbind();
    unbinder = null;
    fragment = null;
  }

  public void fadeGrayScale(float progress) {
    // Runs opposite to the gray fade in applyProgress, from 1 at progress 0 down to 0.5 at
    // progress 1.
    this.grayScaleImage.setAlpha(1F - progress * 0.5f);
  }

  public void updateFade(float progress) {
    // Badges and corner radius follow progress; the border is left alone.
    updateAlpha(progress, false);
    updateBackgroundColor(progress);
  }

  public void updateCurrentFrameAlpha(float progress){
    // With no frame image set, its alpha is not touched.
    if (null == this.animCurrentFrameImage.getDrawable()){
      return;
    }

    // The frame fades twice as fast as progress, e.g. 0.25 gives 0.5, and is clamped to 0 from
    // progress 0.5 on.
    float alpha = 1 - progress*2f;
    alpha = alpha < 0 ? 0 : alpha;

    this.animCurrentFrameImage.setAlpha(alpha);
  }

  public void setPreviewImages(Board board, Bitmap currentFrame){
    if (null == board){
      return;
    }

    Resources resources = AppContext.get().getResources();

    // The gray image is replaced only when the board has a gray preview; otherwise it keeps what
    // applyState copied.
    Bitmap previewGray = board.getPreviewGray();
    if (null != previewGray){
      BitmapDrawable grayDrawable = new BitmapDrawable(resources, previewGray);
      grayDrawable.setFilterBitmap(false);
      grayScaleImage.setImageDrawable(grayDrawable);
    }

    // The old mask is read before regeneration so it can be compared with the new one afterwards.
    Bitmap oldPreviewUserMask = board.getPreviewUserMask();
    AppUtils.generatePreviews(board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
    BitmapDrawable colorDrawable = new BitmapDrawable(resources, board.getPreviewUserMask());
    colorDrawable.setFilterBitmap(false);

    Bitmap newPreviewUserMask = board.getPreviewUserMask();

    // Notify listeners when there was no mask before or the regenerated mask differs
    if (null == oldPreviewUserMask || newPreviewUserMask != null && !oldPreviewUserMask.isRecycled()
            && !newPreviewUserMask.isRecycled() && !oldPreviewUserMask.sameAs(newPreviewUserMask)){
      // The event type depends on whether the board has the personal content property.
      if (board.hasProperty(Board.Property.PERSONAL_CONTENT)) {
        EventDispatcher.getInstance().post(new PersonalBoardUpdatedEvent(board));
      } else {
        EventDispatcher.getInstance().post(new BoardUpdatedEvent(board));
      }
    }

    // Shown only after any event is posted, using the drawable built from the regenerated mask.
    this.userColoredImage.setImageDrawable(colorDrawable);

    // A new current frame starts fully opaque; updateCurrentFrameAlpha fades it later.
    if (null != currentFrame) {
      BitmapDrawable currentFrameDrawable = new BitmapDrawable(resources, currentFrame);
      currentFrameDrawable.setFilterBitmap(false);
      this.animCurrentFrameImage.setImageDrawable(currentFrameDrawable);
      this.animCurrentFrameImage.setAlpha(1F);
    }
  }

  /**
   * @param alpha Current fade progress
   */
  public void updateBackgroundColor(float alpha){
    // When the background is already white there is nothing to blend.
    if (Color.WHITE == this.backgroundColor){
      return;
    }

    // ArgbEvaluator blends from the game background at 0 to white at 1.
    int newColor = (int)this.colorEvaluator.evaluate(alpha, this.backgroundColor, Color.WHITE);
    this.cardView.setCardBackgroundColor(newColor);
  }

  public void updateAlpha(float progress, boolean updateExpandedState) {
    // Returns early once onDestroy has unbound the views.
    if (null == unbinder){
      return;
    }

    this.badgeNew.setAlpha(progress);
    this.similarButton.setAlpha(progress);
    this.iconPaid.setAlpha(progress);
    this.badgeAnimation.setAlpha(progress);
    this.badgeHard.setAlpha(progress);

    // Radii under one pixel snap to 0, e.g. radius 8 at progress 0.1 gives 0.8, which becomes 0.
    float r = cornerRadius * progress;
    r = r < 1 ? 0 : r;
    cardView.setRadius(r);

    if (updateExpandedState){
      // Border alpha is 2p² − p: 0 at progress 0 and 0.5, 0.375 at 0.75, and 1 at 1.
      this.cardBorder.setAlpha((float)(Math.pow(progress, 2) * 2 - progress));
    }
  }
}
