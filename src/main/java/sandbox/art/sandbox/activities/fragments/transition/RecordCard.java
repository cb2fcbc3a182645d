/*
 * Builds a transition card whose preview images come from a CardState snapshot, not from a live
 * list item. Binding the preview returns a preset value without doing any work. runTransition
 * defers its work to a RecordCardTransitionOnSubscribe until subscribed. isTransitionAvailable is
 * fixed at false, and prepare does nothing. CardState carries a card's size, badge flags, position
 * and two preview bitmaps through a Parcel, in one fixed field order for both writing and reading.
 */
package sandbox.art.sandbox.activities.fragments.transition;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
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

import main.app.core.ui.fragments.transition.RecordCardTransitionOnSubscribe;
import main.app.core.ui.fragments.transition.TransitionCard;
import main.app.core.ui.fragments.transition.TransitionCardDefaults;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

public class RecordCard implements TransitionCard {
  /**
   * Read from the bound card view in the constructor.
   */
  public final float cornerRadius;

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
  @BindView public ImageView userColoredImage;

  @BindView public SlidingUpPanelLayout slidingUpPanelLayout;

  /**
   * Set by the constructor's bind and set to null after onDestroy unbinds the views.
   */
  public Unbinder unbinder;

  public final DecelerateInterpolator interpolator;

  public ViewTreeObserver viewTreeObserver;
  public ViewTreeObserver.OnPreDrawListener preDrawListener;

  public final ArgbEvaluator colorEvaluator;

  public final int backgroundColor;

  @BindView public LinearLayout cardBorder;

  /**
   * Supplies both preview bitmaps. It is final, so the card keeps the same state for its whole
   * life.
   */
  public final CardState state;
  public float scale;

  public RecordCard(View view, CardState state, int position) {
    // Binding runs first because cornerRadius reads the bound card view.
    this.unbinder = ButterKnife.bind(this, view);

    this.cornerRadius = this.cardView.getRadius();

    this.interpolator = new DecelerateInterpolator();
    this.state = state;

    this.colorEvaluator = new ArgbEvaluator();
    this.backgroundColor = a_2.b(view.getContext(), R.color.game_background);
  }

  @Override
  public boolean isPrepared() {
    return TransitionCardDefaults.isPrepared(this);
  }

  @Override
  public Bitmap getUserColoredBitmap() {
    // Returns the state's bitmap itself, not a copy as CommonCard does, so changes made by the
    // caller show in the state.
    return this.state.userPreview;
  }

  @Override
  public g.c.a_2 bindPreview(Board board, Bitmap previewUserMask) {
    // Ignores both arguments and returns a preset value instead of building a subscription.
    return g.c.f0.e.a.b_2.a;
  }

  @Override
  public Bitmap getGrayScaleBitmap() {
    return this.state.grayPreview;
  }

  @Override
  public g.c.a_2 runTransition() {
    // Its work runs only when the returned Completable is subscribed.
    RecordCardTransitionOnSubscribe onSubscribe = new RecordCardTransitionOnSubscribe(this);
    return new CompletableCreate(onSubscribe);
  }

  @Override
  public boolean isTransitionAvailable() {
    return false;
  }

  @Override
  public void prepare() {
  }

  @Override
  public void hide() {
    if (null == this.rootCardView){
      return;
    }

    cancelAnimations();

    this.rootCardView.setVisibility(View.GONE);
  }

  public final void cancelAnimations() {
    // Only the root view's animation is cancelled. Its listener is cleared so a later animate call
    // on that view does not reuse it.
    this.rootCardView.animate().cancel();
    this.rootCardView.animate().setListener(null);
  }

  @Override
  public void onDestroy() {
    if (null != cardView) {
      // The listener is removed only while the observer is alive, because an observer that is no
      // longer alive throws.
      if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
        if (preDrawListener != null) {
          viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }
      }
    }
    preDrawListener = null;
    viewTreeObserver = null;
    cancelAnimations();
    // Runs once; a second onDestroy would find the unbinder already null.
    unbinder.unbind();
    unbinder = null;
  }

  /**
   * Parcelable snapshot of a card's size, badge flags, position and preview bitmaps.
   */
  public static class CardState implements Parcelable {
    public int width;
    public int height;
    public boolean animated;
    public boolean hard;
    public boolean paid;
    public int left;
    public int top;

    public Bitmap grayPreview;
    public Bitmap userPreview;

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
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

    public CardState(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
     * to the other.
     */
    public CardState(Parcel in) {
      width = in.readInt();
      height = in.readInt();
      // Each boolean travels as one byte, and any non-zero byte reads as true.
      animated = in.readByte() != 0;
      hard = in.readByte() != 0;
      paid = in.readByte() != 0;
      left = in.readInt();
      top = in.readInt();
      // Comes back null when a null bitmap was written.
      grayPreview = in.readParcelable(Bitmap.class.getClassLoader());
      userPreview = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
      // Returns 0: no special objects such as file descriptors are flagged.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(width);
      dest.writeInt(height);
      dest.writeByte((byte) (animated ? 1 : 0));
      dest.writeByte((byte) (hard ? 1 : 0));
      dest.writeByte((byte) (paid ? 1 : 0));
      dest.writeInt(left);
      dest.writeInt(top);
      // The bitmaps are written last, with the caller's flags, after the ints and bytes, matching
      // the read order.
      dest.writeParcelable(grayPreview, flags);
      dest.writeParcelable(userPreview, flags);
    }
  }
}
