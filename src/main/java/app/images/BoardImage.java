package app.images;

import android.graphics.Bitmap;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A board's picture with the colour that fills the space around it, for example when it is set as
 * the wallpaper.
 */
public final class BoardImage {
    public final Board board;
    public final Bitmap image;
    public final int color;

    public BoardImage(Board board, Bitmap image, int color) {
        this.board = board;
        this.image = image;
        this.color = color;
    }
}
