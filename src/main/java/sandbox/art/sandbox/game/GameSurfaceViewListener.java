package sandbox.art.sandbox.game;

/**
 * Told by the game view when its surface is ready and when the board's zoom fraction changes.
 */
public interface GameSurfaceViewListener {

    void onSurfaceCreated();

    void onScale(float scale);
}
