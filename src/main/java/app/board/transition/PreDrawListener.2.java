package app.board.transition;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.bootstrap.App;
import injection.RunnableAction;
import rx.BoardCallback;

/**
 * Restore card to default state
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Fields                                                                 //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public final BoardCardHolder holder; // Animation target
  public final BoardCallback callback;

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Constructor                                                            //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public PreDrawListener(BoardCardHolder holder, BoardCallback callback) {

    this.holder = holder;

    this.callback = callback;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // ViewTreeObserver.OnPreDrawListener implementation                      //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean onPreDraw() {

    // Runs once: it removes itself first, then restores the card from holder.state before the
    // frame draws. If onDestroy already cleared the views it does nothing.
    if (holder.rootCardView != null) {

      // Removed through the view's current observer rather than the stored treeObserver, because a
      // view's observer instance can change after attachment.
      holder.rootCardView.getViewTreeObserver().removeOnPreDrawListener(this);

      // Restore state
      holder.paidIcon.setVisibility(holder.state.paid ? View.VISIBLE : View.GONE);
      holder.animationContainer.setVisibility(holder.state.badgeAnimVisible ? View.VISIBLE : View.GONE);
      holder.hardBadgeContainer.setVisibility(holder.state.badgeHardVisible ? View.VISIBLE : View.GONE);
      // The similar button and new badge always start hidden, whatever the saved state.
      holder.similarButton.setVisibility(View.GONE);
      holder.newBadge.setVisibility(View.GONE);

      // Restore size
      final ViewGroup.LayoutParams params = holder.rootCardView.getLayoutParams();

      params.width = holder.state.width;

      params.height = (int) Math.ceil((float)holder.state.height - 0);

      // Restore position
      holder.rootCardView.setPivotX(0);
      holder.rootCardView.setPivotY(0);
      // Pivot at top-left and scale 1, so the saved translation alone places the card.
      holder.rootCardView.setScaleX(1);
      holder.rootCardView.setScaleY(1);

      holder.rootCardView.setTranslationX(holder.state.translationX);
      holder.rootCardView.setTranslationY(holder.state.translationY);

      // Starts fully transparent; nothing here makes it visible again.
      holder.rootCardView.setAlpha(0);

      // Set background image
      if (holder.state.grayBitmap != null) {

        // Setup gray scale image
        final BitmapDrawable image = new BitmapDrawable(App.getContext().getResources(), holder.state.grayBitmap);
        // No filtering: scaled pixels stay hard-edged instead of being smoothed.
        image.setFilterBitmap(false);

        holder.grayScaleImage.setImageDrawable(image);
      }

      if (holder.state.colorBitmap != null) {

        // Setup color image
        final BitmapDrawable image = new BitmapDrawable(App.getContext().getResources(), holder.state.colorBitmap);
        image.setFilterBitmap(false);

        holder.userColoredImage.setImageDrawable(image);
      }

      // Posted rather than called now, so it runs after this pre-draw pass with the restored
      // layout.
      holder.rootCardView.post(new RunnableAction(1, this, callback));
    }

    // True lets the current frame draw.
    return true;
  }
}
