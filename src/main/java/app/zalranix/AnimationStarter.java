/*
 * Starts the view's zoom animator each time a highlight change is reported.
 */
package app.zalranix;

import app.scene.HighlightListener;

public final class AnimationStarter implements HighlightListener {

    public final ZalraNixView view;

    @Override
    public final void onChanged() {
        view.state.zoomAnimator.start();
    }

    public AnimationStarter(ZalraNixView view) {
        this.view = view;
    }
}
