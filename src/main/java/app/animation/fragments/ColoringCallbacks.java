/*
 * Declares how a board list asks its host to open a board, either by object or by id with record,
 * also-like and paid flags, or to show options for a preset.
 */
package app.animation.fragments;

import android.graphics.Bitmap;

import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.user_events.entety.ChannelType;

public interface ColoringCallbacks {

  void openBoard(Board board, ChannelType out, BoardsListFragment src, boolean recordMode, boolean paidCard);

  void openBoardById(String id, ChannelType out, BoardsListFragment src, boolean recordMode, boolean alsoLike, boolean paidCard);

  void showPresetOptions(String presetId, BoardsListFragment2 fragment);

  /**
   * Carries a board's placeholder bitmaps and whether the user layer is shown.
   */
  final class Placeholders {
    public boolean userVisible;
    public Bitmap grayBitmap;
    public Bitmap userBitmap;
  }
}
