/*
 * Drives the palette panel through public view fields that are assigned from outside. It selects
 * colors in the adapter-backed list and scrolls to them through PagingSnapHelper. It sizes the
 * sliding panel's drag area to the slide offset, and shows or hides the overlay that gates panel
 * dragging. getCurrentIndex converts the adapter's selected position into a palette index, the
 * numbering ColorSelector works in.
 */
package app.palette;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.EmptyStateAction;

import app.sandbox.boards.BoardEditor;

import display.DisplayUtils;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;

public final class PaletteController {

  public final Context context;
  public final Handler handler;
  public final ArgbEvaluator colorEvaluator;
  public int scale = 1;
  public RecyclerView recyclerView;
  public BoardEditor boardEditor;
  public OnSelectListener selector;
  public EmptyCallback emptyCallback;
  public ViewGroup paletteContainer;
  public View overlay;
  /**
   * Gates only showOverlay: hiding always turns panel dragging off, but showing turns it on only
   * while this is true.
   */
  public boolean touchAllowed;
  public SlidingUpPanelLayout panelLayout;
  public View dragArea;
  public PagingSnapHelper snapHelper;
  public boolean pendingScroll;
  public int headerOffset;
  public ViewGroup sliderLayout;
  public ViewGroup colorPicker;
  public ViewGroup rootContainer;
  public PaletteViewAdapter adapter;
  public PaletteSwatch paletteSwatchHolder;

  public PaletteController(Context context) {
    this.context = context;
    // Tied to the main looper, so retries from selectColor run on the UI thread.
    handler = new Handler(Looper.getMainLooper());
    colorEvaluator = new ArgbEvaluator();
  }

  public final void hideOverlay(boolean animate) {
    // Cancelling the running fade first keeps an older animation from overwriting the new alpha.
    overlay.animate().cancel();
    if (animate) {
      overlay.animate().alpha(0).setDuration(200L).start();
    } else {
      overlay.setAlpha(0);
    }
    panelLayout.setTouchEnabled(false);
  }

  public final int getCurrentIndex() {
    // When the adapter has no zero-color item, adapter position 0 is palette index 1. For example,
    // selected position 2 gives index 3.
    return adapter.hasZeroColor ? adapter.selectedPosition : adapter.selectedPosition + 1;
  }

  public final void selectColor(int position) {
    // This drops every pending message on the handler, including earlier retries, so only the
    // latest selection keeps retrying.
    handler.removeCallbacksAndMessages(null);
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (!(holder instanceof PaletteViewAdapter.ColorViewHolder)) {
      // The holder is not laid out yet, retry on the next frame
      handler.post(() -> selectColor(position));
    } else {
      ((PaletteViewAdapter.ColorViewHolder) holder).setChecked(false);
    }
  }

  public final void updatePanelHeight(float offset) {
    // Offset 0 leaves the collapsed panel height and offset 1 gives the full container height. For
    // example, a container of 800, a panel of 200 and an offset of 0.5 give 300 extra, for 500 in
    // total.
    int interpolatedOffset = (int) ((paletteContainer.getHeight() - panelLayout.getPanelHeight())
        * offset);
    ViewGroup.LayoutParams panelParams = dragArea.getLayoutParams();
    double totalHeight = panelLayout.getPanelHeight() + interpolatedOffset;
    int navigationBarHeight;
    if (context != null) {
      Resources resources = context.getResources();
      // The system navigation-bar dimension is used when present; without it, or without a
      // context, the bar height is 0.
      int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
      if (identifier > 0) {
        navigationBarHeight = resources.getDimensionPixelSize(identifier);
      } else {
        navigationBarHeight = 0;
      }
    } else {
      navigationBarHeight = 0;
    }
    // For example, a 126 px bar subtracts about 74.1, so a total of 500 becomes a height of 425
    // after truncation.
    double navbarCorrection = navigationBarHeight / 1.7;
    panelParams.height = (int) (totalHeight - navbarCorrection);
    dragArea.requestLayout();
  }

  public final void setPanelCollapsedHeight(boolean editorVisible) {
    // The panel is 72 dp when the slider is shown and 60 dp otherwise, and the slider layout
    // follows the same flag.
    int heightPx = (int) DisplayUtils.dpToPx(editorVisible ? 72.0F : 60.0F);
    panelLayout.setPanelHeight(heightPx);
    sliderLayout.setVisibility(editorVisible ? View.VISIBLE : View.GONE);
  }

  public final void resetLayout(boolean editorVisible) {
    paletteContainer.setBackgroundColor(context.getResources()
        .getColor(R.color.palette_background));
    // Posted to the root container's queue, so it runs after this method returns rather than at
    // once.
    rootContainer.post(new EmptyStateAction(this, 8));
    // Puts the drag area at its collapsed height before the panel height is set.
    updatePanelHeight(0.0F);
    setPanelCollapsedHeight(editorVisible);
  }

  public final void scrollToPosition(int position) {
    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    if (layoutManager == null) {
      return;
    }
    // Scrolls only when the position is not fully visible, lying outside the first to last
    // completely visible items.
    int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
    boolean inFirstPage = position >= firstPos;
    if (inFirstPage) {
      int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
      inFirstPage = position <= lastPos;
    }
    boolean isSmooth = layoutManager.isSmoothScrolling();
    // No new scroll starts while one is running. targetPosition is set first so the snap helper
    // does not pull back to a page start before the target is reached.
    if (!isSmooth && !inFirstPage) {
      snapHelper.targetPosition = position;
      recyclerView.smoothScrollToPosition(position);
    }
  }

  public final void showOverlay(boolean animate) {
    overlay.animate().cancel();
    if (animate) {
      overlay.animate().alpha(1).setDuration(200L).start();
    } else {
      overlay.setAlpha(1);
    }
    if (!touchAllowed) {
      return;
    }
    panelLayout.setTouchEnabled(true);
  }

  /**
   * An interactive palette shows the slider grip and lets the panel be dragged, when touch is
   * allowed; otherwise the grip is hidden and dragging is off.
   */
  public final void setInteractive(boolean interactive) {
    if (interactive) {
      showOverlay(false);
    } else {
      hideOverlay(false);
    }
  }

  /** The fragment's name for setInteractive. */
  public final void setPaletteVisible(boolean visible) {
    setInteractive(visible);
  }

  /** Lays the containers out for the first time: the fragment assigns every view before this. */
  public final void initViews(boolean sliderVisible) {
    resetLayout(sliderVisible);
  }

  public final void setPickerVisible(boolean visible) {
    colorPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /*
   * The palette tap of the older colouring screen (app.tasks.TaskDispatcher's default
   * onItemSelected) reads the members below; this app's tap is PaletteClickHandler.
   */
  public PaletteSwatch selectedSwatch;
  public ColorListener colorListener;
  public boolean expanded;
  public int selectedIndex;

  /** Palette index 0 is the eraser. */
  public final void selectEraser(boolean animate) {
    selectColor(0);
  }

  public final void expand(boolean animate) {
    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  }

  public interface ColorListener {
  }

  public interface EmptyCallback extends ColorListener {
  }

  public interface OnSelectListener {

    void onSelected(int index);
  }
}
