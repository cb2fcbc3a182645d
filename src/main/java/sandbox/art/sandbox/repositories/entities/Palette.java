/*
 * Holds the list of palette colours that PaletteView reads by index.
 */
package sandbox.art.sandbox.repositories.entities;

import java.util.List;

public class Palette {

    public final List<Board.PaletteColor> colors;

    public Palette(List<Board.PaletteColor> colors) {
        this.colors = colors;
    }

    public List<Board.PaletteColor> getColors() {
        return colors;
    }
}
