package app.board.transition;

import android.graphics.Bitmap;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Overlay card that stands in for a board tile while the transition between the list and the board
 * runs.
 */
public interface CardPreview {

  void prepare();

  boolean isPrepared();

  boolean isAnimatable();

  Bitmap getUserBitmap();

  Bitmap getGrayBitmap();

  aa.a_2 createPreviewTransition(Board board, Bitmap frame);

  aa.a_2 createDelayedTransition();

  void hide();

  void onDestroy();
}
