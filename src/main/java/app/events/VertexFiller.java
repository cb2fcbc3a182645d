package app.events;

import app.boards.AnimatedFrameStore;
import app.render.BoardRenderer;
import app.scene.SceneState;

import io.reactivex.functions.Action;

import java.io.File;

/**
 * Serves two roles through three untyped fields. As a run consumer it writes each run as a line in
 * view coordinates, scaled and shifted like BoardRenderer.transformRects, into the next four slots
 * of the vertex array. As an action it deletes one stored frame of a board.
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
        int i = 4 * count[0]++;
        vertices[i] = state.pixelCache.left + x0 * state.focusY;
        vertices[i + 1] = state.pixelCache.top + y0 * state.focusY;
        vertices[i + 2] = state.pixelCache.left + x1 * state.focusY;
        vertices[i + 3] = state.pixelCache.top + y1 * state.focusY;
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
