/*
 * Callback taking a float; overlays receive scale fractions through it.
 */
package app.zalranix;

public interface ValueListener {
    void onValueChanged(float value);
}
