/*
 * Volatile flags marking which touch gestures are currently in progress.
 */
package app.scene;

public final class GestureFlags {
    public volatile boolean flinging;
    public volatile boolean panning;
    public volatile boolean scaling;
    public volatile boolean rotating;
}
