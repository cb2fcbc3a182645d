/*
 * Connects the dragging panel's callback slot to its banner controller; it declares no methods of
 * its own.
 */
package promo;

import sandbox.art.sandbox.views.DraggingPanel;

public final class PanelListener implements DraggingPanel.Listener
{
    public final PromoBannerController owner;

    public PanelListener(PromoBannerController owner)
    {
        this.owner = owner;
    }
}
