package app.listener;

/**
 * The game screen that a GameView reports to; the view keeps it as its sliding-panel listener.
 */
public interface GameListener {
}
