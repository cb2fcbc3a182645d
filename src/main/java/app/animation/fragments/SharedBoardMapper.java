/*
 * Tags a Board with both shared-content properties when the SHARED_COMMON_CONTENT argument is
 * true, and passes palette selections to the game view.
 */
package app.animation.fragments;

import app.functions.ActionTask;
import app.palette.PaletteController;
import sandbox.art.sandbox.repositories.entities.Board;

public final class SharedBoardMapper implements ActionTask, PaletteController.OnSelectListener {

    @Override
    public Object apply(Object s) {
        // A missing flag reads as false, and the same board object is returned either way.
        if (fragment.getArguments().getBoolean("SHARED_COMMON_CONTENT", false)) {
            ((Board) s).addProperty(Board.Property.SHARED_CONTENT);
            ((Board) s).addProperty(Board.Property.SHARED_COMMON_CONTENT);
        }
        return s;
    }

    @Override public void onSelected(int s) {
        fragment.gameView.selectColor(s);
    }

    public final BoardDetailFragment fragment;

    public SharedBoardMapper(BoardDetailFragment s) {
        this.fragment = s;
    }
}
