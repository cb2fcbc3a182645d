package app.search;

import android.view.View;

import app.controller.BoardController;

/**
 * Buttons of the secret board screen. The search button finds the selected colour on the board;
 * it is usable once the editor is bound and hidden while the sound panel is open.
 */
public final class ColorSearchController extends BoardController {

    public final View searchButton;

    public ColorSearchController(View searchButton) {
        super(null, null, searchButton);
        this.searchButton = searchButton;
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
