package app.search;

import android.view.View;

import app.controller.BoardController;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Buttons of the secret board screen, which has no palette: the controller picks the colour that
 * taps paint, the first one with cells left, and moves on once it is used up. The search button
 * finds that colour on the board; it is usable once the editor is bound and hidden while the sound
 * panel is open.
 */
public final class ColorSearchController extends BoardController {

    public final GameView gameView;
    public final View searchButton;

    public ColorSearchController(GameView gameView, View searchButton) {
        super(null, null, searchButton);
        this.gameView = gameView;
        this.searchButton = searchButton;
    }

    /** Runs on bind and on every change of the board. */
    @Override
    public void refresh() {
        super.refresh();
        if (!ready) {
            return;
        }
        Board.Stat stat = boardService.board.getStat();
        int selected = gameView.getGameController().state.selectedColor;
        if (selected > 0 && stat.countOfColor(selected) != null) {
            return;
        }
        for (Board.PaletteColor color : boardService.board.getPalette()) {
            if (color.getIndex() > 0 && stat.countOfColor(color.getIndex()) != null) {
                gameView.selectColor(color.getIndex());
                return;
            }
        }
    }

    @Override
    public void bind() {
        super.bind();
        searchButton.setEnabled(ready);
    }

    @Override
    public void pause() {
        searchButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resume() {
        searchButton.setVisibility(View.VISIBLE);
    }
}
