/*
 * Debounces clicks. It returns true when called less than 800 ms after the last accepted click.
 * Otherwise it records the current time and returns false.
 */
package app.callbacks;

import android.os.SystemClock;

public final class ClickThrottle {

    /**
     * Starts at zero, so the first call is accepted once the device has been up for at least 800
     * ms.
     */
    public long lastClickTime;

    public final boolean isDebounced() {
        long delta = SystemClock.elapsedRealtime() - this.lastClickTime;
        // a negative delta counts as a long time ago
        if (delta < 0) {
            delta = Integer.MAX_VALUE;
        }
        boolean result = delta < 800;
        if (!result) {
            this.lastClickTime = SystemClock.elapsedRealtime();
        }
        return result;
    }
}
