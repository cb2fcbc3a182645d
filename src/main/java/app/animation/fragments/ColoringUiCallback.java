/*
 * Runs ActionRunnable kind 6 for the owner on the UI thread when a save reports done; when the
 * fragment has no activity, nothing runs.
 */
package app.animation.fragments;

import android.app.Activity;

import app.core.ActionRunnable;
import app.palette.PaletteController;
import app.sandbox.boards.FullBoardEditor;

public final class ColoringUiCallback implements FullBoardEditor.SaveCallback, PaletteController.EmptyCallback {

  public final BaseGameFragment owner;
  /** The older palette tap's name for the owner. */
  public final BaseGameFragment fragment;

  public ColoringUiCallback(BaseGameFragment owner) {
    this.owner = owner;
    this.fragment = owner;
  }

  @Override
  public void onDone() {
    ActionRunnable action = new ActionRunnable(owner, 6);
    Activity activity = owner.getActivity();
    if (activity != null) {
      activity.runOnUiThread(action);
    }
  }
}
