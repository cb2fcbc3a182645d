/*
 * Holds the views of one board card plus a parcelable snapshot of its layout, and restores the
 * card from that snapshot on the next frame. createDelayedTransition wraps a DispatchAdapter in a
 * Completable. A PreDrawListener built around a completable emitter reapplies badges, size,
 * translation and bitmaps from CardState once, then posts a RunnableAction that carries that
 * emitter. treeObserver and preDrawListener are kept so onDestroy can detach the listener before
 * dropping every view reference. The preview members give fixed answers: always prepared, never
 * animatable, and an empty preview transition.
 */
package app.board.transition;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.bootstrap.App;
import app.completable.CompletableEmpty;
import app.events.DispatchAdapter;
import compat.ColorUtils;
import injection.RunnableAction;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.internal.operators.completable.CompletableCreate;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Animation holder for the board cards.
 */
public final class BoardCardHolder implements CardPreview {

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Static types                                                           //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Card internal state
   */
  public static final class CardState implements Parcelable {

    /**
     * Pixel offsets restored onto the root card view by PreDrawListener, applied after its pivot
     * is reset and its scale set to 1.
     */
    public int translationX; // View translation
    public int translationY;

    /**
     * PreDrawListener reads these flags: paid drives paidIcon, badgeAnimVisible the animation
     * badge container, and badgeHardVisible the hard badge container.
     */
    public boolean paid;
    public boolean badgeAnimVisible;
    public boolean badgeHardVisible;
    public boolean compact;

    /**
     * Size in pixels written into the root card view's layout params.
     */
    public int width;
    public int height;
    /**
     * Either bitmap may be null. writeParcelable and readParcelable carry a null through, and
     * PreDrawListener then leaves the matching image view as it was.
     */
    public Bitmap grayBitmap;
    public Bitmap colorBitmap;

    public CardState() {
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public final int describeContents() {
      return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
      // The write order must match the read order in CardState(Parcel) field for field; each
      // boolean travels as one byte, with 1 for true.
      parcel.writeInt(translationX);
      parcel.writeInt(translationY);
      parcel.writeByte(paid ? (byte) 1 : (byte) 0);
      parcel.writeByte(badgeAnimVisible ? (byte) 1 : (byte) 0);
      parcel.writeByte(badgeHardVisible ? (byte) 1 : (byte) 0);
      parcel.writeByte(compact ? (byte) 1 : (byte) 0);
      parcel.writeInt(width);
      parcel.writeInt(height);
      parcel.writeParcelable(grayBitmap, flags);
      parcel.writeParcelable(colorBitmap, flags);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    // Implementation                                                         //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////
    public CardState(Parcel parcel) {
      // Reads fields back in exactly writeToParcel's order, and any nonzero byte counts as true.
      // The Bitmap class loader is used to rebuild the parcelled bitmaps.
      translationX = parcel.readInt();
      translationY = parcel.readInt();
      paid = parcel.readByte() != 0;
      badgeAnimVisible = parcel.readByte() != 0;
      badgeHardVisible = parcel.readByte() != 0;
      compact = parcel.readByte() != 0;
      width = parcel.readInt();
      height = parcel.readInt();
      grayBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
      colorBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Parcel and Bundle use this to rebuild CardState instances and arrays.
     */
    public static final Creator<CardState> CREATOR = new Creator<CardState>() {
      @Override
      public CardState createFromParcel(Parcel in) {
        return new CardState(in);
      }

      @Override
      public CardState[] newArray(int size) {
        return new CardState[size];
      }
    };
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Fields                                                                 //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public final @NonNull CardState state; // Layout state holder

  /**
   * Kept together with preDrawListener so onDestroy can remove the listener from this observer
   * while the observer is still alive.
   */
  public ViewTreeObserver treeObserver;
  public PreDrawListener preDrawListener;
  public float progress;
  public float startScale;

  public RelativeLayout rootCardView; // The root view
  public ImageView grayScaleImage;    // Grayscale image
  public ImageView userColoredImage;  // User colored image

  public CardView cardView;
  public LinearLayout animationContainer;
  public LinearLayout hardBadgeContainer;
  public LinearLayout animationLayout;
  public TextView newBadge;
  public ImageView paidIcon;
  public Button similarButton;
  public RelativeLayout rootLayout;
  public SlidingUpPanelLayout slidingPanel;
  public RelativeLayout controlsLayout;

  public final DecelerateInterpolator interpolator;
  public final ArgbEvaluator colorEvaluator;

  /**
   * Resolved once from R.color.game_background when the holder is built.
   */
  public final @ColorInt int backgroundColor;

  public final float cornerRadius;

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Constructor                                                            //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public BoardCardHolder(View root, @NonNull CardState state) {

    // Every view is looked up under root. The layout must contain card_view, because its radius is
    // read below without a null check.
    rootCardView = root.findViewById(R.id.root_card_view);
    grayScaleImage = root.findViewById(R.id.gray_scale_image);
    userColoredImage = root.findViewById(R.id.user_colored_image);
    cardView = root.findViewById(R.id.card_view);
    paidIcon = root.findViewById(R.id.icon_paid);
    animationContainer = root.findViewById(R.id.badge_anim_container);
    hardBadgeContainer = root.findViewById(R.id.badge_hard_container);
    LinearLayout cardBoarder = root.findViewById(R.id.card_boarder);
    rootLayout = root.findViewById(R.id.root_layout);
    animationLayout = root.findViewById(R.id.animation_layout);
    slidingPanel = root.findViewById(R.id.sliding_layout);
    controlsLayout = root.findViewById(R.id.controls);
    similarButton = root.findViewById(R.id.similar_button);
    newBadge = root.findViewById(R.id.badge_new);

    cornerRadius = cardView.getRadius();

    interpolator = new DecelerateInterpolator();

    this.state = state;

    colorEvaluator = new ArgbEvaluator();

    backgroundColor = ColorUtils.getColor(root.getContext(), R.color.game_background);
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Methods                                                                //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  @NonNull
  @Override
  public final Completable createDelayedTransition() {

    // Each subscription hands CompletableCreate's fresh emitter to this single adapter instance,
    // so no work starts until the Completable is subscribed.
    final DispatchAdapter executor = new DispatchAdapter(this, 10);
    return new CompletableCreate(executor);
  }

  @Override
  public final void hide() {

    // onDestroy nulls the views, so after destruction hide does nothing.
    if (rootCardView == null) return;

    // Cancel pending animations
    cancelAnimations();

    // Hide the view
    rootCardView.setVisibility(View.GONE);
  }

  public final void cancelAnimations() {

    // Cancel pending animations
    rootCardView.animate().cancel();
    // The listener is detached only after cancel, so a listener still on the root's property
    // animator receives onAnimationCancel first. Removing it afterwards keeps later animations on
    // the same animator from calling it.
    rootCardView.animate().setListener(null);
  }

  @Override
  public final void onDestroy() {

    // Remove pre-draw listener
    if (cardView != null && treeObserver != null && treeObserver.isAlive()) {

      // The alive check comes first because removing a listener from a ViewTreeObserver that is no
      // longer alive throws IllegalStateException.
      if (preDrawListener != null) {

        treeObserver.removeOnPreDrawListener(preDrawListener);
      }
    }

    // Dropped either way, which releases the emitter the listener holds.
    preDrawListener = null;
    treeObserver = null;

    // Runs while rootCardView is still set, because cancelAnimations uses it without a null check.
    cancelAnimations();

    // Clear views
    rootCardView = null;
    grayScaleImage = null;
    userColoredImage = null;
    cardView = null;
    paidIcon = null;
    animationContainer = null;
    hardBadgeContainer = null;
    rootLayout = null;
    animationLayout = null;
    slidingPanel = null;
    controlsLayout = null;
    similarButton = null;
    newBadge = null;
  }

  /**
   * Tells if internal state is ready for animation.
   *
   * @return Always true.
   */
  @Override
  public final boolean isPrepared() {
    return true;
  }

  /**
   * No work is needed here, since isPrepared already reports true.
   */
  @Override
  public final void prepare() {
    // Do nothing
  }

  @Override
  public final boolean isAnimatable() {

    return false;
  }

  /**
   * Ignores board and colorBackground and returns the shared CompletableEmpty instance.
   */
  @NonNull
  @Override
  public final Completable createPreviewTransition(Board board, Bitmap colorBackground) {

    // Do nothing
    return CompletableEmpty.INSTANCE;
  }

  /**
   * Both getters return the bitmaps stored in CardState, and either may be null.
   */
  @Override
  public final Bitmap getGrayBitmap() {

    return state.grayBitmap;
  }

  @Override
  public final Bitmap getUserBitmap() {

    return state.colorBitmap;
  }

  /**
   * Restore card to default state
   */
  public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    // Fields                                                                 //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public final BoardCardHolder holder = BoardCardHolder.this; // Animation target
    /**
     * Passed to the RunnableAction posted at the end of onPreDraw. If rootCardView is null when
     * onPreDraw runs, the emitter is not passed on.
     */
    public final CompletableEmitter callback;

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    // Constructor                                                            //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public PreDrawListener(CompletableEmitter callback) {

      this.callback = callback;
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    // ViewTreeObserver.OnPreDrawListener implementation                      //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean onPreDraw() {

      // After onDestroy the views are null, so the restore is skipped and the frame still draws.
      if (holder.rootCardView != null) {

        // Unregisters through the root's current observer before changing anything, so the restore
        // happens on a single frame.
        holder.rootCardView.getViewTreeObserver().removeOnPreDrawListener(this);

        // Restore state
        holder.paidIcon.setVisibility(holder.state.paid ? View.VISIBLE : View.GONE);
        holder.animationContainer.setVisibility(holder.state.badgeAnimVisible ? View.VISIBLE : View.GONE);
        holder.hardBadgeContainer.setVisibility(holder.state.badgeHardVisible ? View.VISIBLE : View.GONE);
        // The similar button and the new badge are hidden whatever CardState says.
        holder.similarButton.setVisibility(View.GONE);
        holder.newBadge.setVisibility(View.GONE);

        // Restore size
        final ViewGroup.LayoutParams params = holder.rootCardView.getLayoutParams();

        // The layout params are edited in place. With a state of 320 by 180, the root becomes 320
        // by 180 pixels.
        params.width = holder.state.width;

        params.height = (int) Math.ceil((float)holder.state.height - 0);

        // Restore position
        holder.rootCardView.setPivotX(0);
        // A top-left pivot and a scale of 1 leave the translation as the only offset, so the card
        // sits exactly state.translationX and state.translationY from its layout position.
        holder.rootCardView.setPivotY(0);
        holder.rootCardView.setScaleX(1);
        holder.rootCardView.setScaleY(1);

        holder.rootCardView.setTranslationX(holder.state.translationX);
        holder.rootCardView.setTranslationY(holder.state.translationY);

        // The card is left fully transparent; this listener does not raise its alpha again.
        holder.rootCardView.setAlpha(0);

        // Set background image
        if (holder.state.grayBitmap != null) {

          // Setup gray scale image
          final BitmapDrawable image = new BitmapDrawable(App.getContext().getResources(), holder.state.grayBitmap);
          // Turning filtering off keeps pixel edges sharp when the drawable is scaled.
          image.setFilterBitmap(false);

          holder.grayScaleImage.setImageDrawable(image);
        }

        // A null bitmap leaves the image view showing whatever it already had.
        if (holder.state.colorBitmap != null) {

          // Setup color image
          final BitmapDrawable image = new BitmapDrawable(App.getContext().getResources(), holder.state.colorBitmap);
          image.setFilterBitmap(false);

          holder.userColoredImage.setImageDrawable(image);
        }

        // Posting to the root's message queue makes the RunnableAction run after the current
        // traversal finishes, with the emitter handed along.
        holder.rootCardView.post(new RunnableAction(1, this, callback));
      }

      // Returning true lets the current frame draw.
      return true;
    }
  }
}
