/*
 * Handles clicks, with the action chosen by kind. Kind 0 closes the color picker. If the board
 * uses a custom palette, it first asks in a dialog whether to discard the changes; otherwise it
 * collapses the panel. Any other kind calls notifyHostReady on the owner.
 */
package app.animation.fragments;

import android.view.View;

import app.boards3.DismissDialogListener;
import app.callbacks.DialogActionListener;
import app.sandbox.boards.BoardEditor;

import sandbox.art.sandbox.R;
import androidx.appcompat.app.AlertDialog;

public final class ColoringClickListener implements View.OnClickListener {

  public final int kind;
  public final BaseGameFragment owner;

  public ColoringClickListener(BaseGameFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    switch (kind) {
      case 0:
        BoardEditor pipeline = owner.boardService;
        // With a custom palette the panel is not collapsed here; what happens next is left to the
        // dialog's buttons.
        if (pipeline.board.isCustomPaletteUsed()) {
          AlertDialog.Builder dialog = new AlertDialog.Builder(owner.getContext());
          dialog.setMessage(R.string.picker_discard_changes_dialog_message);
          dialog.setPositiveButton(R.string.picker_discard_changes_dialog_positive_button, new DialogActionListener(owner, 2));
          dialog.setNegativeButton(R.string.picker_discard_changes_dialog_negative_button, new DismissDialogListener(1));
          dialog.show();
        } else {
          owner.collapsePanel();
        }
        return;
      default: {
        BaseGameFragment self = owner;
        self.notifyHostReady();
        return;
      }
    }
  }
}
