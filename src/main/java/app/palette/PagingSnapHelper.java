/*
 * The page size comes from the first child. updateItemSize measures it once and divides the list's
 * width or height by item size plus spacing. findSnapView picks the first position of a page by
 * comparing the first visible position with lastPosition, and may start its own smoothScrollBy.
 * findTargetSnapPosition turns a fling into a page move through a Scroller and
 * LayoutHelper.findSnapPosition. attachToRecyclerView must run first, because it fills
 * recyclerView, helper and scroller.
 */
package app.palette;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a {@link RecyclerView} page by page, a page being the items that fit on screen.
 */
public final class PagingSnapHelper extends SnapHelper {

  /**
   * One interpolator is shared by the fling Scroller, CenterSmoothScroller and every
   * smoothScrollBy here.
   */
  public static final DecelerateInterpolator DECELERATE_INTERPOLATOR =
      new DecelerateInterpolator();

  // RecyclerView used in the current snap mechanism
  public RecyclerView recyclerView;

  // Scroller used for flings
  public Scroller scroller;

  // Width/Height of a single item (based on horizontal/vertical scrolling)
  public int itemSize;

  // Number of items that can be fitted in one page(visible screen)
  public int itemsPerPage;

  // OrientationHelper depending upon the orientation of the layout manager
  public OrientationHelper orientationHelper;

  // LayoutHelper used to get the calculations
  public LayoutHelper helper;

  // Target position of a pending smooth scroll, reset to -1 once it is reached
  public int targetPosition = -1;

  // First visible position at the last page snap
  public int lastPosition = -1;

  // Spacing between elements of the RecyclerView
  public final int itemSpacing;

  // Multiplier applied to itemsPerPage to get maxItems
  public final int flingMultiplier;

  // Maximum number of items to be scrolled by a fling
  public int maxItems;

  /**
   * flingMultiplier is fixed at 1, so maxItems always equals itemsPerPage.
   */
  public PagingSnapHelper(int itemSpacing) {
    this.itemSpacing = itemSpacing;
    this.flingMultiplier = 1;
  }

  @Override
  public final void attachToRecyclerView(RecyclerView recyclerView) {
    if (recyclerView != null) {
      this.recyclerView = recyclerView;
      // The cast needs a LinearLayoutManager; GridLayoutManager, which PaletteController uses,
      // qualifies.
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      if (layoutManager.canScrollHorizontally()) {
        orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        helper = new LayoutHelper();
      } else if (layoutManager.canScrollVertically()) {
        orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        helper = new LayoutHelper();
      } else {
        throw new IllegalStateException("RecyclerView must be scrollable");
      }
      scroller = new Scroller(this.recyclerView.getContext(), DECELERATE_INTERPOLATOR);
      // If no child is laid out yet, itemSize stays 0, and later calls to updateItemSize measure
      // again.
      updateItemSize(layoutManager);
    }
    // Super runs for null too, which detaches the helper from any previous list.
    super.attachToRecyclerView(recyclerView);
  }

  /*
    Calculate snap distance for given {@code View}
   */
  @Override
  public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
      View targetView) {
    int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      // Both axes use the same start distance from the orientation helper. Only the axis the
      // manager scrolls gets a value; the other stays 0.
      out[0] = helper.distanceToStart(targetView);
    }

    if (layoutManager.canScrollVertically()) {
      out[1] = helper.distanceToStart(targetView);
    }

    // The pending target is done only once its own view is reached with zero distance on both
    // axes. Until then findSnapView skips its centering branch.
    if (targetPosition != -1 && out[0] == 0 && out[1] == 0
        && layoutManager.getPosition(targetView) == targetPosition) {
      targetPosition = -1;
    }

    return out;
  }

  @Override
  public final RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return null;
    }
    return new CenterSmoothScroller(this, recyclerView
        .getContext());
  }

  @Override
  public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
    if (firstVisibleItemPosition == -1) {
      return null;
    }
    updateItemSize(linearLayoutManager);
    int centerItem;
    // Snaps back to the start of the page that held lastPosition. For example, with 5 per page and
    // lastPosition 7, that is 5. Before any snap it is 0.
    if (lastPosition == -1) {
      centerItem = 0;
    } else {
      centerItem = lastPosition - lastPosition % itemsPerPage;
    }

    boolean canScrollWithSmooth = targetPosition != -1;

    // Counts as centered when no smooth scroll is pending and the first visible item is within
    // half a page of that start. For example, page start 5 and first visible 6 gives |1| < 2.
    boolean inCenterOfPage =
        !canScrollWithSmooth
            && Math.abs(firstVisibleItemPosition - centerItem)
            < itemsPerPage / 2;

    if (inCenterOfPage) {
      // A page-start view that is not laid out cannot be returned, so the list is scrolled toward
      // it directly. A laid-out view is returned below for SnapHelper to snap.
      View centerView = linearLayoutManager.findViewByPosition(centerItem);
      if (centerView == null) {
        int[] distances =
            helper.calculateDistanceToPosition(linearLayoutManager, centerItem);
        recyclerView.smoothScrollBy(distances[0], distances[1], DECELERATE_INTERPOLATOR);
      }
    } else if (firstVisibleItemPosition >= lastPosition) {
      int firstVisibleItem =
          linearLayoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisibleItem != -1 && firstVisibleItem % itemsPerPage == 0) {
        centerItem = firstVisibleItem;
      } else {
        centerItem =
            firstVisibleItemPosition + itemsPerPage
                - (firstVisibleItemPosition + itemsPerPage) % itemsPerPage;
      }
      lastPosition = firstVisibleItemPosition;
    } else {
      // Moving back rounds the first visible position down to its page start, so 7 becomes 5.
      centerItem = firstVisibleItemPosition - firstVisibleItemPosition % itemsPerPage;
      View centerView = linearLayoutManager.findViewByPosition(centerItem);
      if (centerView == null) {
        int[] distances =
            helper.calculateDistanceToPosition(linearLayoutManager, centerItem);
        recyclerView.smoothScrollBy(distances[0], distances[1], DECELERATE_INTERPOLATOR);
      }
      lastPosition = firstVisibleItemPosition;
    }
    // Returns null when the chosen view is not laid out, and SnapHelper then does not snap.
    return centerItem == -1 ? null : layoutManager.findViewByPosition(centerItem);
  }

  @Override
  public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
      int velocityY) {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
    updateItemSize(layoutManager);

    // The fling runs with no bounds, only to read its final offset as a distance.
    scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
        Integer.MIN_VALUE, Integer.MAX_VALUE);
    // Horizontal velocity is checked first. A result of -1 means no velocity, and no fling snap
    // follows.
    if (velocityX != 0) {
      return helper.findSnapPosition(linearLayoutManager, scroller
          .getFinalX(), itemSize);
    } else if (velocityY != 0) {
      return helper.findSnapPosition(linearLayoutManager, scroller
          .getFinalY(), itemSize);
    }
    return -1;
  }

  public final void updateItemSize(RecyclerView.LayoutManager layoutManager) {
    // The size is measured once and kept, so later changes to item size are not picked up.
    if (itemSize != 0) {
      return;
    }

    // Assuming all sizes are equal, get first child size
    View firstChild = layoutManager.getChildAt(0);
    if (firstChild == null) {
      return;
    }

    if (layoutManager.canScrollHorizontally()) {
      itemSize = firstChild.getWidth();
      // For example, a width of 1000, spacing of 10 and item width of 180 give 990 / 190 = 5 items
      // per page.
      itemsPerPage = (recyclerView.getWidth() - itemSpacing)
          / (itemSize + itemSpacing);
    } else if (layoutManager.canScrollVertically()) {
      itemSize = firstChild.getHeight();
      itemsPerPage = (recyclerView.getHeight() - itemSpacing)
          / (itemSize + itemSpacing);
    }

    maxItems = itemsPerPage * flingMultiplier;
  }

  /*
    Position calculations for page snapping.
   */
  public final class LayoutHelper {

    // Whether distances are measured from the end of the views; always false
    public final boolean reverseLayout;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public LayoutHelper() {
      boolean layoutRtl = false;
      reverseLayout = layoutRtl;
    }

    /**
     * Gives a non-zero distance only for targets at or before the first visible position; later
     * targets return {0, 0}.
     */
    public final int[] calculateDistanceToPosition(
        LinearLayoutManager layoutManager, int targetPosition) {
      int[] out = new int[2];
      int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
      if (layoutManager.canScrollHorizontally() && targetPosition <= firstVisiblePosition) {
        if (reverseLayout) {
          View lastView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
          int lastViewEnd = orientationHelper.getDecoratedEnd(lastView);
          out[0] =
              lastViewEnd + (itemSize + itemSpacing) * (firstVisiblePosition - targetPosition) + itemSpacing
                  / 2;
        } else {
          View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
          int firstViewStart = orientationHelper.getDecoratedStart(firstView);
          // The distance is the first view's start minus one item-plus-spacing per position back,
          // minus half the spacing. For example, a start of −30, item 180, spacing 10 and 2
          // positions back give −30 − 380 − 5 = −415.
          out[0] =
              firstViewStart - (itemSize + itemSpacing) * (firstVisiblePosition - targetPosition)
                  - itemSpacing / 2;
        }
      }

      if (layoutManager.canScrollVertically() && targetPosition <= firstVisiblePosition) {
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        // The vertical case measures from the view's top and adds half the spacing.
        int firstViewTop = firstView.getTop();
        out[1] =
            firstViewTop - (itemSize + itemSpacing) * (firstVisiblePosition - targetPosition)
                + itemSpacing / 2;
      }
      return out;
    }

    /**
     * Finds distance to the position where it should be snapped.
     */
    public final int distanceToStart(View targetView) {
      if (reverseLayout) {
        return orientationHelper.getDecoratedEnd(targetView) - recyclerView.getWidth();
      } else {
        // The decorated start includes item decorations, measured in the orientation helper's
        // coordinates.
        return orientationHelper.getDecoratedStart(targetView);
      }
    }

    public final int findSnapPosition(
        LinearLayoutManager layoutManager, int velocity, int itemSize) {
      // This snap helper works on paging rather than item by item
      int distance = Math.abs(velocity) / itemSize;
      // The item count is rounded up to a whole number of pages, and 0 rounds to 0.
      int ceil =
          (distance + itemsPerPage - 1) - (distance + itemsPerPage - 1) % itemsPerPage;
      // The page count is clamped between itemsPerPage and maxItems. Since maxItems equals
      // itemsPerPage, every fling moves exactly one page.
      int max = ceil >= itemsPerPage ? (ceil > maxItems ? maxItems : ceil) : itemsPerPage;
      if (velocity < 0) {
        max *= -1;
      }
      if (reverseLayout) {
        max *= -1;
      }

      // Count from the first visible page unless scrolling back in layout order
      boolean forwardDirection = velocity < 0;
      if (helper.reverseLayout) {
        forwardDirection = forwardDirection;
      } else {
        forwardDirection = !forwardDirection;
      }
      int referencePosition;
      if (forwardDirection) {
        referencePosition = layoutManager.findFirstVisibleItemPosition();
        referencePosition -= referencePosition % itemsPerPage;
      } else {
        referencePosition = layoutManager.findLastVisibleItemPosition();
        referencePosition -= referencePosition % itemsPerPage;
      }

      // For example, with 5 per page: a forward fling with 7 first visible gives 5 + 5 = 10, and a
      // backward fling with 11 last visible gives 10 − 5 = 5.
      return referencePosition + max;
    }
  }
}
