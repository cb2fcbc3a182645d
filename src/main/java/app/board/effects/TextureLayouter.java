/*
 * Places a square quad of cells centered horizontally on state.pivot and ending at its y. When the
 * quad is selected, it precomputes the arrays the renderer draws: grid lines, a cross indicator,
 * visible cell coordinates and corners, color-run vertices, fifth-line marks and a region clamped
 * to the board. updateLayout reads SceneState and writes its results into state.boardState; board
 * must be set before a selected call. When highlighting is on and the quad nears a screen edge, it
 * also moves state.offset a small clamped step, so repeated calls scroll the board.
 */
package app.board.effects;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import java.util.Arrays;

import compat.ColorUtils;
import display.DisplayUtils;
import app.events.VertexFiller;
import app.render.BoardRenderer;
import app.scene.BoardViewState;
import app.scene.FloatPoint;
import app.scene.RectBounds;
import app.scene.SceneState;
import app.tasks.TaskCallback;

import sandbox.art.sandbox.repositories.entities.Board;

public final class TextureLayouter {
    /**
     * The quad is selected only when state.scale.fraction() is at least this value.
     */
    public float visibilityThreshold = 0.3f;

    /**
     * When true, state.selectedColor is passed to both run scans instead of null.
     */
    public volatile boolean useColorIndex;

    public Board board;

    public final void updateLayout(SceneState state) {
        BoardViewState boardState = state.boardState;
        boardState.selected = (state.animating || boardState.completed) && state.scale.fraction() >= this.visibilityThreshold;
        boardState.scale = state.focusY;

        // Computed effective number of visible cells based on the field scale.
        int count = (int) Math.ceil(2 * DisplayUtils.dpToPx(70) / boardState.scale) + 2;
        // Rounded up to even so cellCount/2 is exact; e.g. 70 dp at density 3 with scale 40 gives
        // ceil(10.5) + 2 = 13, which becomes 14.
        if (count % 2 != 0) {
            count = count + 1;
        }
        boardState.cellCount = count;

        // Calculate starting point for the quad position on the Field
        boardState.halfSide = ((boardState.cellCount - 2) / 2f) * boardState.scale;
        boardState.left = (int) Math.floor(state.pivot.x - boardState.halfSide);
        // The top sits two halfSides above the pivot, so the quad's bottom edge meets the pivot.
        boardState.top = (int) Math.floor(state.pivot.y - 2 * boardState.halfSide);

        // Offset of the quad relative to the cell grid.
        boardState.gridOffsetX = (boardState.left - state.pixelCache.left) % state.focusY;
        boardState.gridOffsetY = (boardState.top - state.pixelCache.top) % state.focusY;

        // Move the quad aside and down when it would go above the top edge.
        if ((boardState.top + boardState.halfSide) < 0) {
            if (boardState.left - boardState.halfSide / 2 < 0) {
                boardState.left += 1.5f * boardState.halfSide;
            } else {
                boardState.left -= 1.5f * boardState.halfSide;
            }
            boardState.top += boardState.halfSide;
        }

        // Everything below runs only when selected; otherwise the earlier arrays stay in
        // boardState.
        if (boardState.selected) {
            float fx = state.pivot.x - state.pixelCache.left - boardState.gridOffsetX;
            // firstCellX and firstCellY are the first visible cell in x and y, half the count
            // back from the pivot cell, plus one.
            int translateRow = Math.round(fx / state.focusY);
            boardState.firstCellX = translateRow - boardState.cellCount / 2 + 1;

            float fy = state.pivot.y - state.pixelCache.top - boardState.gridOffsetY;
            int translateCol = Math.round(fy / state.focusY);
            boardState.firstCellY = translateCol - boardState.cellCount / 2 + 1;

            // Pixel overhang past the top (paddingY) and left (overhangX) board edges. Used when
            // clamping the region below.
            boardState.paddingY = boardState.firstCellY < 0 ? Math.abs(boardState.firstCellY * boardState.scale) : 0;
            boardState.overhangX = boardState.firstCellX < 0 ? Math.abs(boardState.firstCellX * boardState.scale) : 0;

            float centerX = boardState.left + boardState.halfSide;
            // bottomY rises by halfSide×targetProgress, and rowOffsets forms a cross of two
            // chunk-long segments: horizontal first, then vertical.
            float bottomY = boardState.top + 2f * boardState.halfSide - boardState.halfSide * boardState.targetProgress;
            float chunk = indicatorSize * boardState.targetProgress;
            boardState.rowOffsets = new float[]{
                    centerX - chunk / 2, bottomY,
                    (centerX - chunk / 2) + chunk, bottomY,
                    centerX, bottomY - chunk / 2,
                    centerX, (bottomY - chunk / 2) + chunk};

            boolean darkColor = ColorUtils.isDarkColor(board.getColorByIndex(state.selectedColor));
            if (darkColor) {
            } else {
            }

            // This equals cellCount-1 lines each way; e.g. 16 cells give 15 vertical and 15
            // horizontal lines.
            int steps = (int) Math.ceil(2 * boardState.halfSide / boardState.scale) + 1;
            // Vertical lines fill the first steps×4 floats and horizontal lines the rest, with
            // each line stored as x1, y1, x2, y2.
            float[] vertices = new float[steps * 2 * 4];
            for (int index = 0; index < steps; index++) {
                float drawX = boardState.left + index * boardState.scale - boardState.gridOffsetX;
                // Every line spans steps cells, starting at the grid-aligned top or left edge.
                float lineLength = steps * boardState.scale;
                float padY = boardState.top - boardState.gridOffsetY;

                // Vertical grid line.
                int offset0 = index * 4;
                vertices[offset0] = drawX;
                vertices[offset0 + 1] = padY;
                vertices[offset0 + 2] = drawX;
                vertices[offset0 + 3] = lineLength + boardState.top - boardState.gridOffsetY;

                // Horizontal grid line.
                float drawY = index * boardState.scale + boardState.top - boardState.gridOffsetY;
                int offset1 = (index + steps) * 4;
                vertices[offset1] = boardState.left - boardState.gridOffsetX;
                vertices[offset1 + 1] = drawY;
                vertices[offset1 + 2] = lineLength + boardState.left - boardState.gridOffsetX;
                vertices[offset1 + 3] = drawY;
            }
            boardState.columnOffsets = vertices;

            int indexx = 0;
            int cellCount = boardState.cellCount;
            int size = cellCount * cellCount * 2;
            int[] pointArray = new int[size];
            Board.BoardContent content = board.getContent();
            int width = content.getWidth();
            int height = content.getHeight();
            int firstX = -1;
            int firstY = -1;
            // The outer loop walks x, so pairs are stored column by column, and off-board cells
            // become (-1, -1).
            for (int cellX = 0; cellX < cellCount; cellX++) {
                for (int cellY = 0; cellY < cellCount; cellY++) {
                    int pointX = boardState.firstCellX + cellX;
                    int pointY = boardState.firstCellY + cellY;
                    if (pointX < 0 || pointY < 0 || pointX >= width || pointY >= height) {
                        pointX = -1;
                        pointY = -1;
                    }
                    // Because off-board cells set both coordinates to -1, firstX and firstY come
                    // from the same cell, the first on-board cell in that order; they stay -1 if
                    // none is on the board.
                    if (firstX == -1 && pointX != -1) {
                        firstX = pointX;
                    }
                    if (firstY == -1 && pointY != -1) {
                        firstY = pointY;
                    }
                    pointArray[indexx * 2] = pointX;
                    pointArray[indexx * 2 + 1] = pointY;
                    indexx++;
                }
            }

            // Initialize doubleArray with default values (-1)
            int[] doubleArray = new int[size];
            Arrays.fill(doubleArray, -1);
            indexx = 0;
            // Pair j keeps its position, so entry j still matches cell j of the quad, and
            // off-board pairs stay -1.
            for (int j = 0; j < size / 2; j++) {
                int x = pointArray[j * 2];
                int y = pointArray[j * 2 + 1];
                if (x != -1 && y != -1) {
                    doubleArray[indexx * 2] = x;
                    doubleArray[indexx * 2 + 1] = y;
                }
                indexx++;
            }
            boardState.colorCounts = doubleArray;

            // Cache visible field contents.
            boardState.content = content.slice(firstX, firstY, firstX + cellCount, firstY + cellCount);

            // Top-left positions of the visible cells.
            float[] tileRects = new float[boardState.colorCounts.length];
            int tileY = 0;
            int tileX = 0;
            // tileY advances first and wraps when it reaches the slice width; e.g. scale 30, left
            // 100, offset 10 and tileX 2 give a left of 150.
            for (int j = 0; j < boardState.colorCounts.length / 2; j++) {
                float left = boardState.left + (float) tileX * boardState.scale - boardState.gridOffsetX;
                float top = (float) tileY * boardState.scale + boardState.top - boardState.gridOffsetY;
                tileRects[j * 2] = (int) Math.floor(left);
                tileRects[j * 2 + 1] = (int) Math.floor(top);
                tileY += 1;
                if (tileY == boardState.content.getWidth()) {
                    tileX += 1;
                    tileY = 0;
                }
            }
            boardState.tileSizes = tileRects;

            // First pass counts the runs, second pass fills their vertices.
            final int[] length = {0};
            // The first scan only counts into length[0]; the array is then sized at four floats
            // per run, and the counter is reset before the second scan.
            TaskCallback taskCallback = new TaskCallback(length, 12);
            Integer selected = this.useColorIndex ? state.selectedColor : null;
            BoardRenderer.scanRuns(boardState.content, taskCallback, selected);
            final float[] runVertices = new float[length[0] * 4];

            length[0] = 0;
            VertexFiller taskCallback1 = new VertexFiller(state, runVertices, length);
            // Scan for color blocks
            BoardRenderer.scanRuns(boardState.content, taskCallback1, selected);

            boardState.weights = runVertices;

            // Visible region in cells and in view coordinates, clamped to the board.
            int lockMapX = boardState.firstCellX;
            float lockMapXF = boardState.left - boardState.gridOffsetX;
            int lockMapY = boardState.firstCellY;
            float lockMapYF = boardState.top - boardState.gridOffsetY;
            Board.BoardContent cells = board.getContent();
            // A left overhang adds overhangX pixels, so the area starts at cell 0.
            if (lockMapX < 0) {
                lockMapXF = lockMapXF + boardState.overhangX;
                lockMapX = 0;
            } else if (boardState.cellCount + lockMapX > cells.getWidth()) {
                // delta is negative here. Example: width 50, firstCellX 40, 14 cells gives -4, so
                // the quad moves 4 cells left and starts at cell 36.
                int delta = cells.getWidth() - (lockMapX + boardState.cellCount);
                lockMapXF = lockMapXF + (delta * boardState.scale);
                lockMapX = cells.getWidth() - boardState.cellCount;
            }
            if (lockMapY < 0) {
                lockMapYF = lockMapYF + boardState.paddingY;
                lockMapY = 0;
            } else if (boardState.cellCount + lockMapY > cells.getHeight()) {
                // diff + pointY is the board's bottom edge, so e.g. bottom 1500, halfSide 210, 16
                // cells and focusY 30 give 1500 - 210 - 480 = 810.
                float diff = (state.pixelCache.top + state.pixelCache.height) - state.scrollOffset.pointY;
                lockMapY = cells.getHeight() - boardState.cellCount;
                lockMapYF = (diff + state.scrollOffset.pointY) - boardState.halfSide - boardState.cellCount * state.focusY;
            }
            // imageRegion is in cells and areaRegion is in pixels; both are cellCount cells
            // square.
            Rect imageRegion = new Rect(lockMapX, lockMapY, lockMapX + boardState.cellCount, lockMapY + boardState.cellCount);
            RectF areaRegion = new RectF(lockMapXF, lockMapYF, lockMapXF + boardState.cellCount * boardState.scale, lockMapYF + boardState.cellCount * boardState.scale);
            boardState.region = new BoardViewState.Region(imageRegion, areaRegion);

            if (state.zooming) {
                int lineSteps = (int) Math.ceil(2 * boardState.halfSide / boardState.scale) + 1;
                int addLines = 2;
                // Sized for lineSteps×2/5 + 2 lines, e.g. 15 steps give 8 lines or 32 floats, and
                // unused slots stay 0.
                float[] markVertices = new float[(lineSteps * 2 / 5 + addLines) * 4];

                Board.BoardContent fullContent = board.getContent();
                int w = fullContent.getWidth();
                int h = fullContent.getHeight();
                int index = 0;
                for (int x = 0; x < lineSteps; x++) {
                    // One counter walks both the columns and the rows, and marks skip the board's
                    // first and last edges.
                    boolean outside = boardState.firstCellX + x <= 0 || boardState.firstCellX + x >= w;
                    if (!outside && (boardState.firstCellX + x) % 5 == 0) {
                        float drawX = boardState.left + x * boardState.scale - boardState.gridOffsetX;
                        float drawY = boardState.top - boardState.gridOffsetY;

                        // Vertical line every fifth column.
                        markVertices[index] = drawX;
                        markVertices[index + 1] = drawY;
                        markVertices[index + 2] = drawX;
                        markVertices[index + 3] = lineSteps * boardState.scale + boardState.top - boardState.gridOffsetY;
                        index += 4;
                    }

                    outside = boardState.firstCellY + x <= 0 || boardState.firstCellY + x >= h;
                    if (!outside && (boardState.firstCellY + x) % 5 == 0) {
                        float drawX = boardState.left - boardState.gridOffsetX;
                        float drawY = x * boardState.scale + boardState.top - boardState.gridOffsetY;

                        // Horizontal line every fifth row.
                        markVertices[index] = drawX;
                        markVertices[index + 1] = drawY;
                        markVertices[index + 2] = lineSteps * boardState.scale + boardState.left - boardState.gridOffsetX;
                        markVertices[index + 3] = drawY;
                        index += 4;
                    }
                }
                boardState.cellSizes = markVertices;
            }

            if (state.highlighting) {
                float viewWidth = boardState.halfSide;
                float viewHeight = boardState.top;

                // vertical is -1 above the top edge and 1 when less than regionSize remains below
                // the quad; horizontal is 1 only once the quad passes the right edge by
                // regionSize.
                float regionSize = viewWidth * 0.35f; // Size of the region near the edges.
                int vertical = 0; // 0: center, 1: bottom, -1: top.
                if (viewHeight < -regionSize) {
                    vertical = -1;
                } else if (state.scrollOffset.pointY - (viewWidth * 2.0f + viewHeight) < regionSize) {
                    vertical = 1;
                }

                int horizontal = 0; // 0 == center, 1 == right, -1 == left.
                if (boardState.left < -regionSize) {
                    horizontal = -1;
                } else if (state.scrollOffset.pointX - (viewWidth * 2.0f + boardState.left) < -regionSize) {
                    horizontal = 1;
                }
                boardState.selection = new Pair<>(horizontal, vertical);

                // A centered quad needs no scroll, and hovered is left unchanged.
                if (boardState.selection.first == 0
                        && boardState.selection.second == 0) {
                    return;
                }

                // Update scroll offset for auto-scrolling.
                FloatPoint scrollBounds = state.scrollOffset;

                // Each call moves 2% of a cell, e.g. 0.6 px for 30 px cells.
                float targetX = state.offset.offsetX + boardState.selection.first * state.focusY * 0.02f;
                float targetY = state.offset.offsetY + boardState.selection.second * state.focusY * 0.02f;

                float borderLeft = 0, borderRight = 0;
                RectBounds bounds = state.pixelCache;
                // When the board is wider than the view, the limits are ±half the excess, e.g.
                // 1500 vs 1080 gives -210..210; otherwise both are 0 and the offset is pinned
                // there.
                if (bounds.width > scrollBounds.pointX) {
                    // Horizontal scroll limits.
                    borderLeft = (scrollBounds.pointX - bounds.width) / 2;
                    borderRight = -borderLeft;
                }

                if (targetX < borderLeft) {
                    targetX = borderLeft;
                }
                if (targetX > borderRight) {
                    targetX = borderRight;
                }

                float borderTop = 0, borderBottom = 0;
                if (bounds.height > scrollBounds.pointY) {
                    // Vertical scroll limits.
                    borderTop = (scrollBounds.pointY - bounds.height) / 2;
                    borderBottom = -borderTop;
                }

                if (targetY < borderTop) {
                    targetY = borderTop;
                }
                if (targetY > borderBottom) {
                    targetY = borderBottom;
                }

                // No movement means the offset already sits at a limit, so hovered is set and the
                // offset is not written.
                if (Math.abs(state.offset.offsetX - targetX) < 0.001f
                        && Math.abs(state.offset.offsetY - targetY) < 0.001f) {
                    boardState.hovered = true;
                    return;
                }
                state.offset.offsetX = targetX;
                state.offset.offsetY = targetY;
                boardState.hovered = false;
            }
        }
    }

    /**
     * 15 dp converted to pixels once, when the class loads.
     */
    public static final float indicatorSize = DisplayUtils.dpToPx(15);
}
