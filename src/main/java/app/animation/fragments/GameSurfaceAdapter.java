/*
 * Passes game surface scale changes to the fragment's onSlide; surface creation needs no action.
 */
package app.animation.fragments;

import sandbox.art.sandbox.game.GameSurfaceViewListener;

public final class GameSurfaceAdapter implements GameSurfaceViewListener {

    @Override
    public void onSurfaceCreated() {

    }

    @Override public void onScale(float scale) {
        fragment.onSlide(scale);
    }

    public final BaseGameFragment fragment;

    public GameSurfaceAdapter(BaseGameFragment s) {
        this.fragment = s;
    }
}
