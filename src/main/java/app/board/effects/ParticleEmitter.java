/*
 * Runs a particle effect over the board's free cells, advanced one frame per call to
 * updateParticles through the FillQueue in SceneState. The first active call builds the
 * FreeCellList and spawns a batch, and later batches come once enough frames pass while the user
 * is not dragging. Each particle takes its cell out of cells.points and gives it back when its
 * life ends. The particle waits through a random start delay, then fades, turns and stays centered
 * on its cell.
 */
package app.board.effects;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.RandomUtils;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.UIEffect;

import app.scene.FillQueue;
import app.scene.SceneState;
import app.scene.SceneTile;

public final class ParticleEmitter {
    public final UIEffect effect;
    /**
     * Built lazily on the first active frame, from the board and the effect's excluded colors.
     */
    public FreeCellList cells;

    public ParticleEmitter(UIEffect effect) {
        this.effect = effect;
    }

    public final void updateParticles(SceneState state, Board board) {
        FillQueue wave = state.fillQueue;
        if (wave == null || !wave.closed) {
            return;
        }
        // closed works as a per-frame request and is cleared so each call advances one frame.
        wave.closed = false;
        if (cells == null) {
            Board.BoardContent content = board.getContent();
            List<Integer> excludes = effect.getExcludeColorIndexes();
            cells = new FreeCellList(content, excludes);
            spawnParticles(wave);
        }
        wave.pending++;
        // pending counts frames since the last spawn; e.g. capacity 16 and maxCount 600 spawn
        // after 38 frames, and dragging only postpones the spawn because pending keeps growing.
        if (wave.pending * wave.capacity > wave.maxCount && !state.dragging) {
            spawnParticles(wave);
        }

        List<SceneTile> removeTiles = null;
        for (SceneTile tile : (CopyOnWriteArrayList<SceneTile>) wave.items) {
            tile.stepIndex++;
            // Elapsed time is counted in capacity units, and a particle is skipped until it passes
            // its startIndex.
            int deltaTime = tile.stepIndex * wave.capacity;
            if (deltaTime < tile.startIndex) {
                continue;
            }
            // Past its life of tile.capacity units, the cell goes back to the pool and the tile is
            // queued for removal after the loop.
            if (deltaTime - tile.startIndex > tile.capacity) {
                cells.points.add(new Point(tile.column, tile.row));
                if (removeTiles == null) {
                    removeTiles = new ArrayList<>();
                }
                removeTiles.add(tile);
            } else {
                float progress = ((float) deltaTime - tile.startIndex) / tile.capacity;

                // Calculate position based on the state's pixel cache.
                tile.offsetX = state.pixelCache.left + (float) tile.column * state.focusY + state.focusY / 2;
                tile.offsetY = state.pixelCache.top + (float) tile.row * state.focusY + state.focusY / 2;

                // Calculate alpha for fade in/out effect using a parabolic formula.
                // This creates a smooth alpha change from 0 to 1 and back to 0.
                // alpha = 255 * (4 * progress - 4 * progress^2)
                // Alternatively, alpha = 255 * (-4 * (progress - 0.5)^2 + 1)
                tile.spanX = (int) ((4 * progress - 4 * progress * progress) * 255);

                // Calculate rotation based on the state.
                tile.spanY = (int) (tile.endIndex * progress);

                // Alpha calculation.
                tile.alpha = ((float)deltaTime - tile.startIndex) / 1500f;
            }
        }

        if (removeTiles != null) {
            wave.items.removeAll(removeTiles);
        }
    }

    /**
     * Picks up to getRandomItemPerTime random cells and stops early once the pool is empty. It
     * then resets the spawn timer with a new maxCount from 500 to 799, even if no particle was
     * made.
     */
    public final void spawnParticles(FillQueue wave) {
        List<SceneTile> particles = new ArrayList<>();
        int count = effect.getRandomItemPerTime();
        for (int i = 0; i < count; i++) {
            Point point;
            if (cells.points.isEmpty()) {
                point = null;
            } else {
                point = (Point) cells.points.get((int) (Math.random() * cells.points.size()));
            }
            if (point == null) {
                break;
            }
            // Point equality is by coordinates, so this removes the chosen cell from the pool.
            cells.points.remove(point);

            SceneTile item = new SceneTile(point.x, point.y);

            // Particle startIndex based on a pseudo-random interval.
            item.startIndex = RandomUtils.nextInt(10, 100);

            int tc = item.capacity;
            int duration = effect.getRandomRotateDuration();
            if (duration > 0) {
                // The integer division truncates; e.g. capacity 1000 and duration 300 give 3 × 180
                // = 540, and a capacity below the duration gives 0.
                item.endIndex = 180 * (tc / duration);
            } else {
                item.endIndex = 0;
            }

            RandomUtils.nextFloat(0, 1.2f);

            item.tileBitmap = effect.getRandomResource();
            particles.add(item);
        }
        wave.items.addAll(particles);
        wave.maxCount = RandomUtils.nextInt(500, 800);
        wave.pending = 0;
    }
}
