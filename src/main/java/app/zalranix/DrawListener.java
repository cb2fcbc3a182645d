package app.zalranix;

/**
 * Asked by the game view before a touch reaches the board; true means the touch was handled and
 * the board stays untouched.
 */
public interface DrawListener {

    boolean onDraw();
}
