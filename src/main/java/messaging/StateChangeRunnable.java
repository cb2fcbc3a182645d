package messaging;

import app.zalranix.SoundEffectPlayer;

/**
 * Restarts the background sound once the app is back in the foreground.
 */
public final class StateChangeRunnable implements Runnable {
    public final SoundEffectPlayer player;

    public StateChangeRunnable(SoundEffectPlayer player, int kind) {
        this.player = player;
    }

    @Override
    public void run() {
        player.startBackground();
    }
}
