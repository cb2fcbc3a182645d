package listeners;

import app.animation.fragments.BoardDetailFragment;
import app.palette.PaletteController;

/**
 * Palette picks of a board screen go to its game view.
 */
public final class ColorSelector2 implements PaletteController.OnSelectListener {
    public final BoardDetailFragment fragment;
    public final int kind;

    public ColorSelector2(BoardDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onSelected(int index) {
        fragment.gameView.selectColor(index);
    }
}
