package app.animation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.FrameStripAdapter;
import app.boardfactory.BoardFactory;
import app.boards.AppServices;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

/**
 * The drawing screen as the "My drawings" list opens it: frames added, moved and deleted in the
 * frame strip through its buttons and the frame's edit sheet, and the drawing saved when the
 * screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameAnimationFragmentTest extends GameScreenHost {

    /** The empty drawing the drawings list holds from the first start. */
    @Override
    protected void beforeMainScreen() {
        Board drawing = BoardFactory.createEmpty();
        drawing.addProperty(Board.Property.INITIAL_EMPTY_BOARD);
        drawing.setPalette(AppServices.getCacheStore(RuntimeEnvironment.getApplication()).getPalette());
        BoardPreviewGenerator.generate(drawing, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
        AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.insertBoard(drawing);
    }

    /** The selected frame's edit sheet, opened with the frame button. */
    private static EditFrameDialog editSheet(FrameAnimationFragment fragment) {
        fragment.frameButton.performClick();
        idle(100);
        return (EditFrameDialog) fragment.getChildFragmentManager().findFragmentByTag("edit_frame");
    }

    private static RecyclerView.ViewHolder frameRow(FrameAnimationFragment fragment, int position) {
        return fragment.framesRecyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void framesAreAddedMovedAndDeletedAndTheDrawingIsSaved() throws Exception {
        BoardsListFragment drawings = (BoardsListFragment) main.pagerAdapter.getFragment(0);
        waitFor(() -> drawings.recyclerView.findViewHolderForAdapterPosition(0) != null);
        drawings.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        FrameAnimationFragment fragment = openedScreen();
        FrameStripAdapter frames = fragment.framesAdapter;
        // A drawing without stored frames starts with one frame of its content.
        waitFor(() -> frames.getFrameCount() == 1);
        tap(fragment, 2, 2);
        String first = frames.frameIndex.get(0);

        // Added: the new frame goes last and is selected.
        idle(100);
        ((FrameStripAdapter.AddFrameViewHolder) frameRow(fragment, 1)).addButton.performClick();
        idle(100);
        assertEquals(2, frames.getFrameCount());
        assertEquals(1, frames.selectedPosition);
        String added = frames.frameIndex.get(1);
        // The new frame is a copy: what is painted on it stays off the first frame.
        tap(fragment, 3, 3);

        // Moved: the sheet's reorder starts drag mode, a drag puts the frame first.
        editSheet(fragment).binding.reorder.performClick();
        idle(300);
        assertTrue(frames.dragMode);
        fragment.dragCallback.onMove(fragment.framesRecyclerView, frameRow(fragment, 1), frameRow(fragment, 0));
        fragment.getView().findViewById(R.id.animation_header).performClick();
        idle(300);
        assertEquals(Arrays.asList(added, first), frames.frameIndex);
        assertEquals(0, frames.selectedPosition);

        // Deleted: the sheet's remove asks first, then the selected frame goes.
        editSheet(fragment).binding.remove.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Collections.singletonList(first), frames.frameIndex);

        // Saved on close: the frame index and the drawing's content.
        String id = fragment.board.getId();
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);
        waitFor(() -> Collections.singletonList(first).equals(
                AppServices.getSyncStore(RuntimeEnvironment.getApplication()).fileStore.loadIndex(id)));
        waitFor(() -> AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id)
                .getContent().get(2, 2).getUserColorIndex() != 0);
        Board saved = AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id);
        assertEquals(0, saved.getContent().get(3, 3).getUserColorIndex());
    }
}
