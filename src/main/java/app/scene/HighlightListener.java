/*
 * Callback that HighlightRenderer calls after each finished highlight render.
 */
package app.scene;

public interface HighlightListener<T> {
    void onChanged();
}
