/*
 * Animates one flare sweep across the board, one frame per call to updateFlare, keeping all of its
 * progress in the BrushState held by the shared SceneState. The first active call builds a preview
 * bitmap in which excluded colors are cleared to transparent. At the start of each cycle it picks
 * a board diagonal from the effect's direction, along with a random delay and duration. Each later
 * call counts a frame, waits out the delay, and interpolates the texture position between two
 * corners that applyTransform and applyTransformWithOffset convert to pixels and rotatePointAround
 * turns.
 */
package app.board.effects;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.FlareEffect;

import app.scene.BrushState;
import app.scene.RectBounds;
import app.scene.SceneState;

public final class FlareRenderer {
    public final FlareEffect effect;
    public final Board board;

    public FlareRenderer(FlareEffect effect, Board board) {
        this.effect = effect;
        this.board = board;
    }

    /**
     * Maps a normalized point into pixelCache pixels, shifts x left by radius, and moves top-edge
     * points (y exactly 0) up by width; e.g. left 10, width 200, x 1, radius 50 gives 160.
     */
    public static PointF applyTransformWithOffset(PointF point, SceneState state, float radius, int width) {
        PointF result = new PointF();
        RectBounds bound = state.pixelCache;

        float newPX = point.x * bound.width + bound.left;
        float newPY = point.y * bound.height + bound.top;
        result.x = newPX - radius;
        result.y = newPY;

        if (point.y == 0.0) {
            result.y = newPY - width;
        }
        return result;
    }

    /**
     * Same mapping with no offsets; updateFlare uses it as the pivot for each rotated endpoint.
     */
    public static PointF applyTransform(PointF point, SceneState state) {
        PointF result = new PointF();
        RectBounds bound = state.pixelCache;

        result.x = point.x * bound.width + bound.left;
        result.y = point.y * bound.height + bound.top;
        return result;
    }

    /**
     * Rotates point in place by angle radians about center; e.g. (1,0) about (0,0) by π/2 lands
     * near (0,1).
     */
    public static void rotatePointAround(PointF point, PointF center, float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double rotatedX = cos * (point.x - center.x) - sin * (point.y - center.y) + center.x;
        double rotatedY = sin * (point.x - center.x) + cos * (point.y - center.y) + center.y;
        point.x = (float) rotatedX;
        point.y = (float) rotatedY;
    }

    public final void updateFlare(SceneState state) {
        BrushState flare = state.brush;
        // Each call needs brush.drawing set by the caller, and clearing it below lets one request
        // advance at most one frame.
        if (flare == null || !flare.drawing) {
            return;
        }

        flare.drawing = false;
        // While dragging, a cycle that has not started is held back, but a sweep already under way
        // keeps running.
        if (flare.width == 0 && state.dragging) {
            return;
        }

        // The preview is built once and cached; if the board has no preview mask yet, the build is
        // retried on the next call.
        if (flare.previewBitmap == null) {
            Bitmap mask = this.board.getPreviewUserMask();
            if (mask != null) {
                Bitmap copy = mask.copy(mask.getConfig(), true);
                List<Integer> colorIndexes = this.effect.getExcludedColorIndexes();
                List<Integer> transparent = new ArrayList<>();
                for (Integer index : colorIndexes) {
                    int color = this.board.getColorByIndex(index);
                    // -1 from getColorByIndex means no color, so that index adds nothing to the
                    // cleared set.
                    if (color != -1) {
                        transparent.add(color);
                    }
                }

                // The scan costs width×height×cleared colors, so it is skipped when there is
                // nothing to clear; pixel value 0 is fully transparent.
                if (!transparent.isEmpty()) {
                    for (int i = 0; i < copy.getWidth(); ++i) {
                        for (int j = 0; j < copy.getHeight(); ++j) {
                            if (transparent.contains(copy.getPixel(i, j))) {
                                copy.setPixel(i, j, 0);
                            }
                        }
                    }
                }
                flare.previewBitmap = copy;
            }
        }

        // width 0 marks a new cycle, so the geometry and random timing are picked fresh.
        if (flare.width == 0) {
            flare.startPoint = new PointF(
                    this.effect.getDirection().getStart().getX(),
                    this.effect.getDirection().getStart().getY()
            );
            flare.endPoint = new PointF(
                    this.effect.getDirection().getStop().getX(),
                    this.effect.getDirection().getStop().getY()
            );
            // The angle is the negated arctangent of dx/dy in degrees, e.g. start (0,0) and stop
            // (1,1) give -45; if dy is 0 the float division gives an infinity and the angle
            // becomes ±90.
            flare.brushAlpha = -1.0F * (float) Math.toDegrees(Math.atan((flare.endPoint.x - flare.startPoint.x) / (flare.endPoint.y - flare.startPoint.y)));
            // The raw endpoints are snapped to one of four corner pairs by the signs of dx and dy,
            // with ties taking the earlier branch; e.g. (0.2,0.8)→(0.6,0.1) becomes (0,1)→(1,0).
            if (Float.compare(flare.startPoint.x, flare.endPoint.x) <= 0 && Float.compare(flare.startPoint.y, flare.endPoint.y) <= 0) {
                flare.startPoint.x = 0.0F;
                flare.startPoint.y = 0.0F;
                flare.endPoint.x = 1.0F;
                flare.endPoint.y = 1.0F;
            } else if (Float.compare(flare.startPoint.x, flare.endPoint.x) == 1 && Float.compare(flare.startPoint.y, flare.endPoint.y) <= 0) {
                flare.startPoint.x = 1.0F;
                flare.startPoint.y = 0.0F;
                flare.endPoint.x = 0.0F;
                flare.endPoint.y = 1.0F;
            } else if (Float.compare(flare.startPoint.x, flare.endPoint.x) <= 0 && Float.compare(flare.startPoint.y, flare.endPoint.y) >= 0) {
                flare.startPoint.x = 0.0F;
                flare.startPoint.y = 1.0F;
                flare.endPoint.x = 1.0F;
                flare.endPoint.y = 0.0F;
            } else {
                flare.startPoint.x = 1.0F;
                flare.startPoint.y = 1.0F;
                flare.endPoint.x = 0.0F;
                flare.endPoint.y = 0.0F;
            }
            flare.brushBitmap = this.effect.getTextureBitmap();
            // nextInt excludes its upper bound; height holds the duration and strokeWidth holds
            // the delay.
            flare.height = RandomUtils.nextInt(
                    this.effect.getDuration().getMinimum(),
                    this.effect.getDuration().getMaximum()
            );
            flare.strokeWidth = RandomUtils.nextInt(
                    this.effect.getDelay().getMinimum(),
                    this.effect.getDelay().getMaximum()
            );
        }

        flare.width++;
        if (flare.width * flare.brushType < flare.strokeWidth) {
            return;
        }

        // e.g. width 30, brushType 2, strokeWidth 20, height 80 gives (60-20)/80 = 0.5.
        float percent = (flare.width * flare.brushType - (float) flare.strokeWidth) / (float) flare.height;
        if (percent > 1.0F) {
            // Resetting width makes the next call start a new cycle with new timing, and
            // brushColorIndex 0 marks the flare as not shown.
            flare.width = 0;
            flare.brushColorIndex = 0;
            return;
        }

        float angle = (float) Math.toRadians(flare.brushAlpha);
        float zoom = state.pixelCache.width;
        // This is twice the diagonal of a square whose side is the scaled board width, e.g. 100
        // gives about 282.8; half of it shifts both endpoints left.
        flare.radius = (float) Math.hypot(zoom, zoom) * 2.0F;
        PointF start = applyTransformWithOffset(flare.startPoint, state, flare.radius / 2.0F, this.effect.getTextureBitmap().getHeight());
        PointF stop = applyTransformWithOffset(flare.endPoint, state, flare.radius / 2.0F, this.effect.getTextureBitmap().getHeight());
        // Each shifted endpoint turns about its own unshifted pixel position, so the offset
        // follows the sweep angle.
        rotatePointAround(start, applyTransform(flare.startPoint, state), angle);
        rotatePointAround(stop, applyTransform(flare.endPoint, state), angle);
        // brushScale and angle receive the interpolated x and y positions, and 255 then marks the
        // flare as drawn this frame.
        flare.brushScale = start.x + (stop.x - start.x) * percent;
        flare.angle = start.y + (stop.y - start.y) * percent;
        flare.brushColorIndex = 255;
    }
}
