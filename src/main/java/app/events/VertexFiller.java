package app.events;

import app.boards.AnimatedFrameStore;
import app.render.BoardRenderer;
import app.scene.BoardViewState;
import app.scene.SceneState;

import io.reactivex.functions.Action;

import java.io.File;

/**
 * Serves two roles through three untyped fields. As a run consumer it writes each run of the
 * magnifier's cell slice as a line in magnifier coordinates, placed like TextureLayouter's grid
 * lines, into the next four slots of the vertex array. As an action it deletes one stored frame of a
 * board.
 */
public final class VertexFiller implements BoardRenderer.RectConsumer, Action {
    public final Object first;
    public final Object second;
    public final Object third;

    public VertexFiller(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onRect(int x0, int y0, int x1, int y1) {
        SceneState state = (SceneState) first;
        float[] vertices = (float[]) second;
        int[] count = (int[]) third;
        BoardViewState magnifier = state.boardState;
        float left = magnifier.left - magnifier.gridOffsetX;
        float top = magnifier.top - magnifier.gridOffsetY;
        int i = 4 * count[0]++;
        vertices[i] = left + x0 * magnifier.scale;
        vertices[i + 1] = top + y0 * magnifier.scale;
        vertices[i + 2] = left + x1 * magnifier.scale;
        vertices[i + 3] = top + y1 * magnifier.scale;
    }

    @Override
    public void run() {
        AnimatedFrameStore store = (AnimatedFrameStore) first;
        File frame = new File(new File(store.fileStore.dir, (String) second), (String) third);
        store.fileStore.lock.lockWrite(frame.toString());
        try {
            frame.delete();
        } finally {
            store.fileStore.lock.unlockWrite(frame.toString());
        }
    }
}
