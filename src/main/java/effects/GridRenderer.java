package effects;

import app.render.BoardRenderer;
import app.scene.SceneState;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Rebuilds the runs of cell edges around the filled cells from the board's current content, for
 * frames in which the content may have changed since the board was set.
 */
public final class GridRenderer {

    public void build(SceneState state, Board board) {
        Board.BoardContent content = board.getContent();
        int[] count = new int[1];
        BoardRenderer.scanRuns(content, (x0, y0, x1, y1) -> count[0]++, null);
        int[] runs = new int[count[0] * 4];
        count[0] = 0;
        BoardRenderer.scanRuns(content, (x0, y0, x1, y1) -> {
            int i = 4 * count[0]++;
            runs[i] = x0;
            runs[i + 1] = y0;
            runs[i + 2] = x1;
            runs[i + 3] = y1;
        }, null);
        state.renderBuffers.runs = runs;
        state.renderBuffers.runRects = new float[runs.length];
        BoardRenderer.transformRects(state);
    }
}
