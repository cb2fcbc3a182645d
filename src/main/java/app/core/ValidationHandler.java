package app.core;

import animation.AnimationEndListener;

import app.zalranix.ZalraNixView;

/** When the board view's bounce animation ends, the view is drawn again. */
public final class ValidationHandler implements AnimationEndListener {
    public final ZalraNixView view;
    public final int kind;

    public ValidationHandler(ZalraNixView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onFinished() {
        view.requestRedraw();
    }
}
