package app.animation.fragments;

import app.zalranix.BoardListener;

/**
 * The game controller's listener while a game screen runs; the controller plays the screen's
 * sounds through it.
 */
public final class GameScreenListener implements BoardListener {
    public final BaseGameFragment screen;

    public GameScreenListener(BaseGameFragment screen) {
        this.screen = screen;
    }
}
