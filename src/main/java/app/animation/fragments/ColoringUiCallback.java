package app.animation.fragments;

import android.app.Activity;

import app.core.ActionRunnable;
import app.palette.PaletteController;
import app.sandbox.boards.FullBoardEditor;

public final class ColoringUiCallback implements FullBoardEditor.SaveCallback, PaletteController.EmptyCallback {

  public final BaseGameFragment owner;

  public ColoringUiCallback(BaseGameFragment owner) {
    this.owner = owner;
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
