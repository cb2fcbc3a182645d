/*
 * Renders each color number used on the board into its own bitmap, one on-screen cell in size, and
 * stores the bitmaps with their ColorLabels in SceneState for later drawing. The work runs only
 * when the board and text paint are set, the board is non-empty and the scale is above 1. Once
 * both results are stored, later calls return at once. The shared textPaint is reconfigured as a
 * side effect.
 */
package app.board.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.ArrayMap;

import java.util.Collections;
import java.util.Iterator;

import sandbox.art.sandbox.repositories.entities.Board;

import app.paint.PaintUtils;
import text.TextSizeUtils;

import app.scene.ColorLabels;
import app.scene.FloatPoint;
import app.scene.SceneState;

public final class LabelRenderer {
    public volatile Board board;
    public volatile Paint textPaint;

    public final void renderLabels(SceneState state) {
        // The cache counts only when both are set, so if only one is present the whole set is
        // rebuilt.
        if (state.colorLabels != null && state.bitmapCache != null) {
            return;
        }

        if (this.board == null || this.textPaint == null) {
            return;
        }

        Board.BoardContent cells = this.board.getContent();
        if (cells == null) {
            return;
        }
        int w = cells.getWidth();
        int h = cells.getHeight();
        if (w == 0 || h == 0) {
            return;
        }

        if (state.scale.current <= 1) {
            return;
        }

        // Label size in pixels for one cell.
        FloatPoint scrollBound = state.scrollOffset;
        // e.g. scale 3, scroll bounds 1080×1920 and a 40×60 board give min(27, 32) × 3 = 81 px.
        int size = Math.round(state.scale.current * Math.min(scrollBound.pointX / w, scrollBound.pointY / h));
        if (size == 0) {
            return;
        }
        ColorLabels colorLabels = new ColorLabels(this.board.getContent());

        Canvas canvas = new Canvas();

        // Fill up to 90% of the cell size with number label.
        float factor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0.9f : 0.75f;
        String sample = "99+99";
        float textSize = factor * size;
        // The size is fitted against the sample string, not against each label, so every label
        // shares one text size.
        float finalTextSize = TextSizeUtils.computeTextSize(this.textPaint, textSize, textSize, sample);
        this.textPaint.setTextSize(finalTextSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PaintUtils.applyTextFlags(this.textPaint);
        }

        // Align number label in the center
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        ArrayMap<String, Bitmap> bitmapCache = new ArrayMap<>();
        for (Iterator iterator = Collections.unmodifiableSet(colorLabels.usedLabels).iterator(); iterator.hasNext(); ) {
            String colorNumber = (String) iterator.next();
            // Each label gets its own bitmap, and the single canvas is rebound to each one in
            // turn.
            Bitmap label = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(label);

            int x = size / 2;
            // ascent is negative, so this centers the glyphs vertically; e.g. ascent -30 and
            // descent 8 put the baseline 11 px below the middle.
            float yAxis = size / 2.0f - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f;
            canvas.drawText(colorNumber, 0, colorNumber.length(), x, yAxis, this.textPaint);

            // Cache bitmaps
            bitmapCache.put(colorNumber, label);
        }

        // Both are assigned only after every bitmap exists, which is what the cache check above
        // relies on.
        state.colorLabels = colorLabels;
        state.bitmapCache = bitmapCache;
    }
}
