/*
 * Adapts a BaseGameFragment to three interfaces. As an RxJava function, apply stores a board
 * editor and returns a Completable built on MultiCallback. As an observer, onChanged moves the
 * preset adapter's highlight to the new preset and then hands the preset to the fragment. A
 * gradient color change calls notifyHostReady.
 */
package app.animation.fragments;

import com.scurab.android.colorpicker.GradientView;

import io.reactivex.internal.operators.completable.CompletableCreate;

import app.adapters.ColoringPresetAdapter;
import app.boards3.SoundPresetsFragment;
import app.events.MultiCallback;
import app.sandbox.boards.BoardEditor;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import androidx.lifecycle.Observer;
import io.reactivex.Completable;
import io.reactivex.functions.Function;

public final class ColoringPresetHandler implements Function, Observer, GradientView.OnColorChangedListener {

  public final BaseGameFragment owner;

  public ColoringPresetHandler(BaseGameFragment owner) {
    this.owner = owner;
  }

  @Override
  public Object apply(Object editor) {
    // The editor is stored when apply runs; the MultiCallback body runs only when the returned
    // Completable is subscribed.
    owner.boardService = (BoardEditor) editor;
    final Completable observable = new CompletableCreate(new MultiCallback(owner, 10));
    return observable;
  }

  @Override
  public void onColorChanged(GradientView view, int position) {
    owner.notifyHostReady();
  }

  @Override
  public void onChanged(Object preset) {
    ColoringPreset presetObj = (ColoringPreset) preset;
    if (preset == null) {
      // Clear selection.
      ColoringPresetAdapter adapter = owner.soundFragment.presetAdapter;
      if (adapter != null) {
        // The row index is looked up before selectedId is cleared, because afterwards the old row
        // could not be found.
        int previousIndex = adapter.indexOfPreset(adapter.selectedId);
        adapter.selectedId = null;
        adapter.previousId = null;
        // -1 means the id has no row, so there is nothing to notify.
        if (previousIndex != -1) {
          adapter.notifyItemChanged(previousIndex);
        }
      }
    } else {
      SoundPresetsFragment panel = owner.soundFragment;
      String presetId = presetObj.getId();
      ColoringPresetAdapter adapter = panel.presetAdapter;
      if (adapter != null) {
        // The old id is kept so both rows can be redrawn. Example: moving from "a" at row 2 to "b"
        // at row 5 notifies row 5 and then row 2. The old row is redrawn only when the new id has
        // a row.
        adapter.previousId = adapter.selectedId;
        adapter.selectedId = presetId;
        int index = adapter.indexOfPreset(presetId);
        if (index != -1) {
          adapter.notifyItemChanged(index);

          String id = adapter.previousId;
          if (id != null) {
            index = adapter.indexOfPreset(id);
            if (index != -1) adapter.notifyItemChanged(index);
          }
        }
      }
    }
    // Runs in both branches, with a null preset too, and even when the adapter is null.
    owner.selectPreset(presetObj);
  }

}
