/*
 * Wires a CircularRecyclerView into an image carousel. It sets up the adapter, a layout manager
 * that prepares off-screen space, a right-spacing decoration and an item transformation, then adds
 * a touch listener that claims all gestures and a scroll listener. The scrolling flag is shared
 * with that scroll listener, and stopAnimation halts whatever animator is stored in the animator
 * field.
 */
package app.carousel;

import android.animation.ValueAnimator;
import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import util.ColorUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.inapp.CircularRecyclerView;
import sandbox.art.sandbox.adapters.managers.ExtraSpaceLinearLayoutManager;

import app.decoration.RightSpacingDecoration;

public final class CarouselController {

    public final CircularRecyclerView view;
    /**
     * The same object is handed to ScrollIdleListener, which writes false into it on every scroll
     * callback.
     */
    public final AtomicBoolean scrolling;
    public ValueAnimator animator;

    public CarouselController(CircularRecyclerView view,
                              ArrayList<String> items,
                              Context context) {

        this.view = view;
        this.scrolling = new AtomicBoolean();

        // Adapter.
        final CarouselAdapter adapter = new CarouselAdapter(items);
        // Layout manager.
        final ExtraSpaceLinearLayoutManager layoutManager = new ExtraSpaceLinearLayoutManager(true);
        // Lays out three image sizes beyond the visible area; for example, a 60px image dimension
        // gives 180px of extra space.
        layoutManager.extraSpace = (int) (context.getResources()
                .getDimension(R.dimen.in_app_circular_image_view_size) * 3.0F);
        // Decoration.
        final int horizontalSpacing = (int) context.getResources()
                .getDimension(R.dimen.in_app_circular_image_padding);

        // Init.
        this.view.addItemDecoration(new RightSpacingDecoration(horizontalSpacing));
        this.view.setLayoutManager(layoutManager);
        this.view.setItemTransformation(new ColorUtils());
        this.view.setHasFixedSize(true);
        this.view.setAdapter(adapter);

        TouchInterceptor touchInterceptor = new TouchInterceptor();
        // The interceptor sits before the list's own touch handling and takes every gesture.
        this.view.addOnItemTouchListener(touchInterceptor);
        this.view.setOnScrollListener(new ScrollIdleListener(this.scrolling));
    }

    public final void stopAnimation() {
        // Does nothing when no animator is set or it is idle. Update listeners are removed before
        // cancel, so no further frame updates reach them.
        if (this.animator != null && (this.animator.isStarted() || this.animator.isRunning())) {
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
    }
}
