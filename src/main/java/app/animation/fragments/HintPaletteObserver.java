package app.animation.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import com.scurab.android.colorpicker.GradientView;

import java.util.List;

import app.adapters.ColoringPresetAdapter;
import app.palette.PaletteController;

import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Bridges the preset list and the gradient color picker to a game fragment. onChanged shows the
 * board controller and fills the preset adapter when the list is non-null, and hides the
 * controller when it is null. onColorChanged writes the picked color into the board's palette at
 * the controller's scale index, switching the board to a custom palette first if needed.
 */
public final class HintPaletteObserver implements Observer, GradientView.OnColorChangedListener {
  public final BaseGameFragment owner;

  public HintPaletteObserver(BaseGameFragment gameBoardFragment) {
    this.owner = gameBoardFragment;
  }

  @Override
  public final void onChanged(Object o) {
    BaseGameFragment gameBoardFragment = this.owner;
    List list = (List) o;
    if (list != null) {
      gameBoardFragment.boardController.shown = true;
      gameBoardFragment.boardController.container.setVisibility(View.VISIBLE);
      // The fragment becomes the sound fragment's listener before the presets arrive.
      gameBoardFragment.soundFragment.listener = gameBoardFragment;
      ColoringPresetAdapter presetAdapter = gameBoardFragment.soundFragment.presetAdapter;
      // If the adapter does not exist yet, the list is not stored and this emission is lost to it.
      if (presetAdapter != null) {
        presetAdapter.presets = list;
        presetAdapter.notifyDataSetChanged();
      }
    } else {
      gameBoardFragment.boardController.shown = false;
      gameBoardFragment.boardController.container.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onColorChanged(GradientView view, int color) {
    BaseGameFragment gameBoardFragment = this.owner;
    // Color picks are ignored while palette touch is disabled. The host is told it is ready before
    // any edit.
    if (gameBoardFragment.paletteController.touchAllowed) {
      gameBoardFragment.notifyHostReady();
      // Index 0 is never edited, and nothing changes while the fragment is loading.
      if (gameBoardFragment.paletteController.scale > 0 && !gameBoardFragment.isLoading) {
        // The switch to a custom palette happens once. The adapter is then pointed at the new
        // palette list before any entry is replaced.
        if (!gameBoardFragment.boardService.board.isCustomPaletteUsed()) {
          PaletteController controller = gameBoardFragment.paletteController;
          controller.boardEditor.board.switchToCustomPalette();
          controller.adapter.palette = controller.boardEditor.board.getPalette();
          controller.adapter.refresh();
        }
        List<Board.PaletteColor> palette = gameBoardFragment.boardService.board.getPalette();
        int scale = gameBoardFragment.paletteController.scale;
        // The controller's scale serves as both the list index and the color's own index. For
        // example, scale 3 replaces the entry at position 3.
        palette.set(scale, new Board.PaletteColor(scale, color));
        gameBoardFragment.boardService.board.setPaletteChanged(true);
        PaletteController controller = gameBoardFragment.paletteController;
        int scale2 = controller.scale;
        PaletteViewAdapter adapter = controller.adapter;
        // An expanded adapter selects position scale - 1 and a collapsed one selects position
        // scale. So scale 3 selects 2 when expanded and 3 when collapsed.
        adapter.selectPosition(!adapter.collapsed ? scale2 - 1 : scale2);
        gameBoardFragment.boardController.setAlpha(1.0f);
        gameBoardFragment.updatePreview();
      }
    }
  }
}
