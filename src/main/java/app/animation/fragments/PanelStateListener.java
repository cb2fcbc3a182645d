/*
 * Keeps a BaseGameFragment's palette, board and colour picker in step with its sliding-up panel.
 * While the panel slides, each offset goes to the palette height, the fragment's slide offset and
 * palette colour, and the board controller. On a state change it posts whether the panel is open,
 * turns ANCHORED back into COLLAPSED, switches the palette adapter between expanded and collapsed,
 * shows or hides the colour picker and pins the offsets. Collapsing after the palette changed
 * triggers onPostLoad and a save.
 */
package app.animation.fragments;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.ANCHORED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.DRAGGING;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.Collections;

import app.palette.PaletteController;

import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.repositories.entities.Board;

public final class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final BaseGameFragment owner;

    public PanelStateListener(BaseGameFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
        owner.paletteController.updatePanelHeight(slideOffset);
        owner.updateSlideOffset(slideOffset);
        owner.boardController.onPanelOffset(slideOffset);
        owner.updatePaletteColor(slideOffset);
    }

    @Override
    public final void onPanelStateChanged(View panel, PanelState previousState, PanelState state) {
        BaseGameFragment fragment = this.owner;
        // Any state other than COLLAPSED, including DRAGGING and ANCHORED, posts true.
        if (state == COLLAPSED) {
            fragment.viewModel.postBoolean(false);
        } else {
            fragment.viewModel.postBoolean(true);
        }
        if (state == ANCHORED) {
            // ANCHORED is never kept: the panel is forced to COLLAPSED, and the rest of this
            // method is skipped for it.
            fragment.slidingLayout.setPanelState(COLLAPSED);
            return;
        }
        fragment.paletteController.pendingScroll = state != COLLAPSED;
        fragment.notifyHostReady();
        PaletteController paletteController = fragment.paletteController;

        if (state == EXPANDED) {
            paletteController.adapter.selection = Collections.singletonList(0);
            PaletteViewAdapter adapter = paletteController.adapter;
            adapter.expanded = true;
            adapter.refresh();
        } else if (state == COLLAPSED) {
            paletteController.adapter.selection = Collections.singletonList(null);
            PaletteViewAdapter adapter2 = paletteController.adapter;
            adapter2.expanded = false;
            adapter2.refresh();
        }
        // Other states, such as HIDDEN, leave the picker's visibility as it was.
        if (state == COLLAPSED) {
            fragment.colorPickerTop.setVisibility(View.INVISIBLE);
            fragment.colorPickerBottom.setVisibility(View.INVISIBLE);
        } else if (state == DRAGGING || state == EXPANDED) {
            fragment.colorPickerTop.setVisibility(View.VISIBLE);
            fragment.colorPickerBottom.setVisibility(View.VISIBLE);
        }
        if (state == DRAGGING) {
            // isLoading is true only while the top picker takes the palette colour at the
            // controller's current index and that index is copied into scale.
            fragment.isLoading = true;
            Board.PaletteColor color = fragment.boardService.board.getPalette().get(
                    fragment.paletteController.getCurrentIndex());
            fragment.colorPickerTop.setColor(color.getColorInt());
            PaletteController paletteController2 = fragment.paletteController;
            paletteController2.scale = paletteController2.getCurrentIndex();
            fragment.isLoading = false;
        } else if (state == COLLAPSED) {
            // A settled panel pins the offset to 0 when COLLAPSED and to 1 when EXPANDED, through
            // the same calls onPanelSlide makes except the palette height update.
            fragment.updateSlideOffset(0.0f);
            fragment.updatePaletteColor(0.0f);
            fragment.boardController.onPanelOffset(0.0f);
        } else if (state == EXPANDED) {
            fragment.updateSlideOffset(1.0f);
            fragment.updatePaletteColor(1.0f);
            fragment.boardController.onPanelOffset(1.0f);
        }
        // Only a collapse with a changed palette runs onPostLoad and saves the board, and
        // ColoringUiCallback receives the save result.
        if (state == COLLAPSED && fragment.boardService.board.isPaletteChanged()) {
            fragment.onPostLoad();
            fragment.boardService.save(new ColoringUiCallback(fragment));
        }
    }
}
