/*
 * Resolves the game's eight colour resources into packed ARGB ints once, at construction, so
 * callers read plain final fields instead of repeating resource lookups.
 */
package app.game;

import android.content.Context;

import androidx.core.content.ContextCompat;

import sandbox.art.sandbox.R;

 public final class GameColors {
    public final int backgroundColor;
    public final int numbersColor;
    public final int highlightColor;
    public final int gridColor;
    public final int activeGridColor;
    public final int magnifierBorderColor;
    public final int magnifierCrossColor;
    public final int mistakeColor;

    /**
     * ContextCompat.getColor resolves each colour against the given context's theme on newer
     * Android versions. The values are fixed afterwards, so reflecting different resources, such
     * as another theme, needs a new instance.
     */
    public GameColors(Context context) {
        this.backgroundColor = ContextCompat.getColor(context, R.color.game_background);
        this.numbersColor = ContextCompat.getColor(context, R.color.game_numbers);
        this.highlightColor = ContextCompat.getColor(context, R.color.game_highlight);
        this.gridColor = ContextCompat.getColor(context, R.color.game_grid);
        this.activeGridColor = ContextCompat.getColor(context, R.color.game_active_grid);
        this.magnifierBorderColor = ContextCompat.getColor(context, R.color.game_magnifier_border);
        this.magnifierCrossColor = ContextCompat.getColor(context, R.color.game_magnifier_cross);
        this.mistakeColor = ContextCompat.getColor(context, R.color.game_mistake);
    }
}
