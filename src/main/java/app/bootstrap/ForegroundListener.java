/*
 * Callback for whole-app foreground changes: true on entering the foreground, false on leaving it.
 */
package app.bootstrap;

public interface ForegroundListener {
    void onStateChanged(boolean isInForeground);
}
