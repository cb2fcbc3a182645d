/*
 * Each call builds a new list of palette colours from the fixed COLORS table, one entry per table
 * slot.
 */
package app.animation.fragments;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The palette a new drawing starts with. Index 0 is the empty (eraser) colour.
 */
public final class DefaultPalette {
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFFFFFFF, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B,
            0xFF8BC34A, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63,
            0xFF795548, 0xFFFFCCBC
    };

    private DefaultPalette() {
    }

    public static List<Board.PaletteColor> getColors() {
        // Each colour's id is its position in COLORS, so the 16 entries get ids 0 to 15.
        List<Board.PaletteColor> colors = new ArrayList<>(COLORS.length);
        for (int i = 0; i < COLORS.length; i++) {
            colors.add(new Board.PaletteColor(i, COLORS[i]));
        }
        return colors;
    }
}
