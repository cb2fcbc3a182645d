/*
 * Dialog click handler that reloads the owning fragment's board whichever button was pressed.
 */
package app.animation.fragments;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
  public final BaseGameFragment owner;

  public ConfirmDialogListener(BaseGameFragment gameBoardFragment) {
    this.owner = gameBoardFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    BaseGameFragment gameBoardFragment = this.owner;
    gameBoardFragment.reloadBoard();
  }
}
