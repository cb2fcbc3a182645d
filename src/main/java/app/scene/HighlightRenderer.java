/*
 * Renders, in an AsyncTask, a bitmap with one pixel per board cell, filling the cells of one
 * colour index with the highlight colour. It then publishes the bitmap and notifies every
 * registered listener. board and listener must be set before renderHighlight is called, because
 * the background task reads both. updateAlpha separately turns the scene's zoom fraction into the
 * overlay alpha.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.game.GameColors;
import app.paint.BoardPaint;
import logging.Logger;
import sandbox.art.sandbox.repositories.entities.Board;

public final class HighlightRenderer {

    public volatile Bitmap bitmap;
    public volatile Board board;
    public volatile GameColors listener;
    public final Canvas canvas = new Canvas();
    public final BoardPaint paint = new BoardPaint(0);
    public HighlightTask renderTask;

    public final ArrayList listeners = new ArrayList<HighlightListener>();

    public boolean dirty;

    public volatile float alphaScale = 0.0F;
    public volatile int alpha = 0;

    public int colorIndex;

    public final void updateAlpha(final SceneState game) {
        final float threshold = 0.3F;
        // Worked example with fraction 0.4 and alphaScale 1: effective is 0.1, 0.1 / 0.2 is 0.5,
        // and round(127.5) gives 128. A fraction of 0.3 or less gives 0, and 0.5 or more gives 255
        // × alphaScale.
        float effective = Math.max(0.0F, game.scale.fraction() - threshold);
        // fades in over the 0.3..0.5 zoom fraction range
        alpha = Math.round(alphaScale * 255 * 1F * (Math.min(0.19999999F, effective) / 0.19999999F));
    }

    public final void renderHighlight(int colorIndex) {
        // Kept so that a render cancelled before it finished can be run again for this colour.
        this.colorIndex = colorIndex;
        // Each call creates a new task; the previous one is replaced in renderTask but is not
        // cancelled here.
        renderTask = new HighlightTask(this);
        renderTask.execute(canvas, paint, board, colorIndex);
    }

    public static final class HighlightTask extends AsyncTask<Object, Void, Object> {

        public final HighlightRenderer owner;

        public HighlightTask(HighlightRenderer owner) {
            this.owner = owner;
        }

        /**
         * Arguments arrive by position as canvas, paint, board and colour index, in the order
         * renderHighlight passes them.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            Canvas canvas = (Canvas) objects[0];
            Paint paint = (Paint) objects[1];
            Board board = (Board) objects[2];
            int colorIndex = (Integer) objects[3];

            Board.BoardContent content = board.getContent();
            int width = content.getWidth();
            int height = content.getHeight();
            // One bitmap pixel per board cell. The clear leaves every cell that does not match
            // transparent.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setColor(owner.listener.highlightColor);

            Board.BoardPixel pixel;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixel = content.get(x, y);
                    // Index 0 never matches, so highlighting colour 0 yields a fully transparent
                    // bitmap. Cancellation is checked only on matching cells. A cancelled task
                    // returns null, and AsyncTask then skips onPostExecute.
                    if (pixel.getOriginColorIndex() != 0
                            && pixel.getOriginColorIndex() == colorIndex) {
                        if (isCancelled()) {
                            return null;
                        }
                        canvas.drawRect(x, y, x + 1, y + 1, paint);
                    }
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            // Runs on the main thread. The bitmap is published before the listeners fire, so they
            // can read it.
            Bitmap bitmap = (Bitmap) object;
            owner.bitmap = bitmap;
            for (Object listener : owner.listeners) {
                ((HighlightListener) listener).onChanged();
                Logger.sink.log("Highlight listener fired", new Object[0]);
            }

        }


    }

}
