/*
 * Declares what a transition card provides: preparing from the list, giving copies of its bitmaps,
 * building preview and delayed transitions as Completables, and hiding or releasing itself.
 */
package app.board.transition;

import android.graphics.Bitmap;

import io.reactivex.Completable;

import sandbox.art.sandbox.repositories.entities.Board;

public interface CardPreview {

  void prepare();

  boolean isPrepared();

  boolean isAnimatable();

  Bitmap getUserBitmap();

  Bitmap getGrayBitmap();

  Completable createPreviewTransition(Board board, Bitmap frame);

  Completable createDelayedTransition();

  void hide();

  void onDestroy();
}
