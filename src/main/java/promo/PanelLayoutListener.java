/*
 * Undoes relayouts of the promo panel's content view while the dragging panel is being dragged or
 * is in state 1 or 2, by writing the previous bounds back after each layout change.
 */
package promo;

import android.view.View;

import sandbox.art.sandbox.views.DraggingPanel;

public final class PanelLayoutListener implements View.OnLayoutChangeListener
{
    public final PromoBannerController owner;

    public PanelLayoutListener(PromoBannerController promoBannerView)
    {
        this.owner = promoBannerView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        DraggingPanel panel = owner.panelHolder.panelRootLayout;
        boolean on = panel.dragging || panel.state == 1 ||
                panel.state == 2;

        // Keep the previous bounds while the panel is in these states
        if (on)
        {
            // Writing the old bounds back after layout keeps the content where the drag left it,
            // instead of where the layout pass placed it.
            view.setTop(oldTop);
            view.setBottom(oldBottom);
            view.setLeft(oldLeft);
            view.setRight(oldRight);
        }
    }
}
