package app.zalranix;

/**
 * Marks the game screen object that a board view reports to; the view casts it to the concrete
 * screen listener it needs.
 */
public interface BoardListener {
}
