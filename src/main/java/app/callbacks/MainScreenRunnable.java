/*
 * Consumer that changes the main screen by kind: kind 0 reveals the content container, and any
 * other kind hides the badge panel.
 */
package app.callbacks;

import android.view.View;
import android.widget.LinearLayout;

import app.functions.Consumer;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainScreenRunnable implements Consumer {

    public final int kind;
    public final MainScreenActivity activity;

    public MainScreenRunnable(MainScreenActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                this.activity.binding.contentContainer.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                ((LinearLayout) this.activity.binding.badgePanel.badgeContainer).setAlpha(0.0F);
                ((LinearLayout) (this.activity.binding.badgePanel.badgeContainer)).setVisibility(View.GONE);
                return;
            }
        }
    }
}
