/*
 * Extends the base board card with a secret cover: a secret layout, a spinner, a badge, and a
 * highlight frame made by recoloring the gray bitmap. hide() does not hide at once. It clears
 * mainHandler callbacks and, if the root is still running a blink Animation, shortens the repeats
 * and stores revealSecret as pendingAction for PendingActionListener. revealSecret zooms and fades
 * the secret layout with ancestor clipping off, then runs the base hide. The fade, gray and
 * progress callbacks drive the highlight, gray image, frame image and secret background as the
 * transition advances.
 */
package app.board.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapters.BoardsListAdapter;
import app.boards3.BoardsListFragment;
import app.completable.CompletableFromAction;
import app.core.TaskDispatcher;
import app.events.MultiCallback;
import app.preinstall.MathUtils;
import compat.ColorUtils;

import io.reactivex.Completable;
import io.reactivex.internal.operators.completable.CompletableCreate;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Secret cards implementation.
 */
public final class SecretCardHolder extends BoardCard {

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Fields                                                                 //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public final Handler mainHandler;

  /**
   * Value returned by {@link #isAnimatable()}.
   */
  public boolean secretShown;

  public ConstraintLayout secretLayout;
  public LottieAnimationView secretSpin;

  public AppCompatImageView badgeSecret; // Secret board badge
  public ImageView highlightFrame; // Highlight frame image

  public Animation blinkAnimation;

  /**
   * hide() sets this while a blink is running, and PendingActionListener runs it once when the
   * blink ends.
   */
  public Runnable pendingAction;
  /**
   * PendingActionListener increments this on each repeat; hide() reads only its parity.
   */
  public int repeatCount; // Count of blinky repetitions

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Constructor                                                            //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public SecretCardHolder(View root, String s, BoardsListFragment fragment) {
    super(root, s, fragment, 0);

    // Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
    // builds the holder.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Methods                                                                //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean isAnimatable() {

    return secretShown;
  }

  @NonNull
  @Override
  public final Completable createPreviewTransition(Board board, Bitmap colorBackground) {

    // Makes the card fully opaque with a white background before the base preview runs.
    rootCardView.setAlpha(1f);
    cardView.setCardBackgroundColor(Color.WHITE);

    // Hide spin
    final BoardsListAdapter.BoardViewHolder viewHolder = dataSource.findVisibleViewHolder(boardId);
    // The list item holder is null when the board's item is not on screen, and then no spin is
    // hidden.
    if (viewHolder != null) viewHolder.secretSpin.setVisibility(View.GONE);

    return super.createPreviewTransition(board, colorBackground);
  }

  @NonNull
  @Override
  public final Completable createDelayedTransition() {

    // andThen starts each stage only after the previous one completes. An error from any stage
    // skips the rest and reaches the subscriber.
    return super.createDelayedTransition()
            .andThen(new CompletableCreate(new TaskDispatcher(this, 13)))
            .andThen(new CompletableFromAction(new MultiCallback(this, 14)));
  }

  @Override
  public final void hide() {

    // Passing null removes every callback and message posted to mainHandler.
    mainHandler.removeCallbacksAndMessages(null);

    if (blinkAnimation == null) {
      // No blink animation, reveal right away
      revealSecret();

    } else {
      final Runnable action = this::revealSecret;

      // With no view Animation on the root there is nothing to wait for, so the reveal runs now.
      if (rootCardView.getAnimation() == null) {
        action.run();
      } else {
        // Delay hiding till blinky ends
        pendingAction = action;

        // Remaining repetitions depend on the parity of those done so far
        final int count = repeatCount % 2 == 0 ? 3 : 2;
        // For example, four repeats so far give setRepeatCount(3), and five give
        // setRepeatCount(2).
        blinkAnimation.setRepeatCount(count);
      }
    }
  }

  @Override
  public final float computeCornerRadius(BoardsListAdapter.BoardViewHolder viewHolder) {

    // Ignore corner radius here
    return 0f;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Implementation                                                         //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////
  @Override
  public final void bindViews(View root) {
    super.bindViews(root);

    secretLayout = root.findViewById(R.id.secret_layout);
    AppCompatImageView secretQuestion = root.findViewById(R.id.secret_question);
    secretSpin = root.findViewById(R.id.secret_spin);
    badgeSecret = root.findViewById(R.id.badge_secret);
    highlightFrame = root.findViewById(R.id.highlight_frame);
  }

  @Override
  public final void cancelAnimations() {

    // Listeners are detached before cancel, so cancelling does not reach revealSecret's listener
    // and does not trigger the base hide from there.
    secretLayout.animate().setListener(null);
    secretLayout.animate().cancel();

    grayImage.animate().setListener(null);
    grayImage.animate().cancel();

    highlightFrame.animate().cancel();

    super.cancelAnimations();
  }

  @Override
  public final void applySnapshot(BoardsListAdapter.BoardViewHolder viewHolder) {
    super.applySnapshot(viewHolder);

    // The list item's spin visibility decides whether the secret cover stays up during the fade.
    final boolean showSecret = viewHolder.secretSpin.getVisibility() == View.VISIBLE;
    if (showSecret) {

      // Keep secret while fading
      secretLayout.setVisibility(View.VISIBLE);
      cardView.setCardBackgroundColor(Color.TRANSPARENT);
    }

    // Hide spin
    secretSpin.setVisibility(View.GONE);

    // The secret badge copies the list item's similar button visibility exactly: VISIBLE,
    // INVISIBLE or GONE.
    badgeSecret.setVisibility(viewHolder.similarButton.getVisibility());
  }

  @Override
  public final void updateFade(float fraction) {

    // Highlight alpha
    highlightFrame.setAlpha(MathUtils.clamp(1f - 2 * fraction, 1));

    // Gray alpha
    grayImage.setAlpha(fraction);

    if (currentFrameImage.getDrawable() != null) {

      // The highlight and frame image fade twice as fast as the gray image rises. At fraction 0.25
      // they are at 0.5 while gray is at 0.25, and the frame image reaches 0 at fraction 0.5 and
      // stays there.
      final float alpha = 1f - 2 * fraction;
      currentFrameImage.setAlpha(alpha < 0 ? 0 : alpha);
    }

    updateCardColor(fraction);
  }

  @Override
  public final void updateGray(float fraction) {

    // Gray fades from 1 down to 0.5 across the whole range; at fraction 0.5 it is 0.75.
    grayImage.setAlpha(1f - 0.5f * fraction);

    // When the background colour is white the blend could not change anything, so it is skipped.
    if (Color.WHITE != backgroundColor) {

      // The colour blend moves three times faster than fraction. At fraction 0.2 the evaluator
      // gets 0.6 of the way from white to the background colour.
      final float k = fraction * 3;
      final float target = MathUtils.clamp(k, 1);
      final @ColorInt int color =
              (int) argbEvaluator.evaluate(target, Color.WHITE, backgroundColor);

      secretLayout.setBackgroundColor(color);
    }
  }

  @Override
  public final void setProgress(float fraction) {
    // Fade
    applyAlpha(fraction, false);

    // While the secret cover is visible, only the alpha changes here.
    if (secretLayout.getVisibility() != View.VISIBLE) updateCardColor(fraction);
  }

  @Override
  public final void setPreview(Board board, Bitmap colorBackground) {
    super.setPreview(board, colorBackground);

    // Build the highlight from the gray bitmap
    final Bitmap grayBitmap = getGrayBitmap();
    // applyHighlight recolors the bitmap that getGrayBitmap returned, in place.
    if (grayBitmap != null) applyHighlight(grayBitmap);
  }

  @Override
  public final void applyAlpha(float fraction, boolean hide) {

    // Returns early once rootCardView is null, before badgeSecret is touched.
    if (rootCardView == null) return;

    super.applyAlpha(fraction, hide);

    badgeSecret.setAlpha(fraction);
  }

  @Override
  public final void onDestroy() {

    mainHandler.removeCallbacksAndMessages(null);
    // Stops the view Animation on the root, such as the blink, as well as its property animation.
    rootCardView.clearAnimation();
    rootCardView.animate().cancel();

    super.onDestroy();
  }

  @Override
  public final void clearViews() {
    super.clearViews();

    secretLayout = null;
    secretSpin = null;
    badgeSecret = null;
    highlightFrame = null;
  }

  /**
   * Sets clipping on every ancestor of the given view.
   */
  public static void setParentsClipping(ConstraintLayout view, boolean clipping) {
    // The walk starts at the view's parent, so the view's own clipping stays as it is. It stops at
    // the first parent that is not a ViewGroup.
    ViewGroup parentView = view;

    while (parentView.getParent() != null && parentView.getParent() instanceof ViewGroup) {

      parentView = (ViewGroup) parentView.getParent();
      parentView.setClipChildren(clipping);
      parentView.setClipToPadding(clipping);

      // setClipToOutline exists only from API 21, hence the version check, and it is applied only
      // to CardView ancestors.
      if (parentView instanceof CardView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        parentView.setClipToOutline(clipping);
      }
    }
  }

  public final void applyHighlight(@NonNull Bitmap grayBitmap) {

    final @ColorInt int color = ColorUtils.getColor(rootCardView.getContext(), R.color.game_highlight);

    // Every pixel with any nonzero ARGB value becomes the highlight colour and fully transparent
    // pixels stay, leaving a solid silhouette. This makes one getPixel call per pixel, and
    // setPixel needs a mutable bitmap.
    for (int x = 0; x < grayBitmap.getWidth(); x++) {

      for (int y = 0; y < grayBitmap.getHeight(); y++) {
        if (grayBitmap.getPixel(x, y) != Color.TRANSPARENT) {

          grayBitmap.setPixel(x, y, color);
        }
      }
    }

    final BitmapDrawable decodedImage =
            new BitmapDrawable(highlightFrame.getContext().getResources(), grayBitmap);
    decodedImage.setFilterBitmap(false);

    highlightFrame.setImageDrawable(decodedImage);
  }

  /**
   * Fades and scales out the secret layout before hiding the card.
   */
  public final void revealSecret() {

    // With no visible secret cover there is nothing to animate, so the base hide runs directly.
    if (secretLayout == null || secretLayout.getVisibility() != View.VISIBLE) {
      super.hide();
    } else {

      // Let the secret layout draw outside its parents' bounds
      setParentsClipping(secretLayout, false);

      // Hide secret
      secretLayout.animate()
              .alpha(0f)
              .scaleX(8)
              .scaleY(8)
              .setStartDelay(300)
              .setDuration(300)
              .setListener(new AnimatorListenerAdapter() {
                // The zoom starts after 300 ms and lasts 300 ms. Both outcomes restore clipping
                // and then run the base hide, so the card is hidden even if the zoom is cut short.
                @Override
                public void onAnimationCancel(Animator animation) {

                  // Restore clipping
                  setParentsClipping(secretLayout, true);

                  // Perform actions from super
                  completeHideAfterCancel();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                  // Restore clipping
                  setParentsClipping(secretLayout, true);

                  // Perform actions from super
                  completeHide();
                }
              }).start();
    }
  }

  /**
   * These helpers give the anonymous listener a way to reach the base class hide.
   */
  private void completeHideAfterCancel() {

    super.hide();
  }

  private void completeHide() {

    super.hide();
  }
}
