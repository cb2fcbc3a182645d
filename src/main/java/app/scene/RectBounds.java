package app.scene;

/**
 * The board's rectangle on screen: the origin of cell (0, 0) and the size of the whole board in
 * pixels at the current scale.
 */
public final class RectBounds {
    public float left;
    public float top;
    public float width;
    public float height;
}
