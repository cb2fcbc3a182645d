/*
 * Exercises PaletteController with a RecyclerView of palette swatches that setUp wires by hand. A
 * tap on a swatch goes through PaletteClickHandler to the controller, which marks the adapter's
 * selected position, updates the current colour index and reports the colour number to the
 * selector. ColorSelector is also checked: once the selected colour has no cells left, it moves on
 * to the next colour that still has cells. The list must be measured and laid out again after
 * every adapter change, because taps are made on bound view holders.
 */
package app.palette;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.boards.AppServices;
import app.listeners.PaletteClickHandler;
import app.sandbox.boards.FullBoardEditor;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.adapters.managers.ExtraSpaceGridLayoutManager;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

/**
 * The palette of the colouring screen, wired as BaseGameFragment wires it when a board is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PaletteControllerTest {

    private Board board;
    private FullBoardEditor editor;
    private PaletteController controller;
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // 3 x 1 cells numbered 1, 2, 3; colour 0 is the eraser.
        board = new Board();
        board.setId("palette-test");
        board.setPalette(Arrays.asList(new Board.PaletteColor(0, Color.WHITE), new Board.PaletteColor(1, Color.RED),
                new Board.PaletteColor(2, Color.GREEN), new Board.PaletteColor(3, Color.BLUE)));
        board.setContent(Board.BoardContent.fromFlattened("3,1,1,2,3"));
        BoardPreviewGenerator.generate(board, Arrays.asList(BoardPreviewGenerator.Type.GRAY,
                BoardPreviewGenerator.Type.MASK));
        editor = new FullBoardEditor(board, AppServices.getBoardsRepository(app),
                AppServices.getDefaultRecordStore(app), false);

        // The controller's collaborators are assigned field by field, and the adapter is built on
        // the same board palette and editor that the tests paint through.
        controller = new PaletteController(app);
        controller.recyclerView = new RecyclerView(app);
        controller.recyclerView.setLayoutManager(new ExtraSpaceGridLayoutManager());
        controller.boardEditor = editor;
        controller.adapter = new PaletteViewAdapter(app, board.getPalette(), editor);
        controller.adapter.setHasStableIds(true);
        controller.recyclerView.setAdapter(controller.adapter);
        controller.adapter.clickListener = new PaletteClickHandler(controller, 9);
        // Records every colour number the controller reports, in the order it reports them.
        controller.selector = heard::add;
        layOut();
    }

    /**
     * Gives the list a fixed 1000 by 200 size and lays it out so view holders exist for the
     * swatches; without this, findViewHolderForAdapterPosition returns null and tap fails.
     */
    private void layOut() {
        controller.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        controller.recyclerView.layout(0, 0, 1000, 200);
    }

    private void tap(int position) {
        // Clicks the bound row view, as a user tap would.
        controller.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aTappedColourIsSelectedAndTheScreenHearsItsNumber() {
        // With the eraser shown, adapter position 2 is colour 2, so the position and the colour
        // number match.
        tap(2);
        assertEquals(2, controller.adapter.selectedPosition);
        assertEquals(2, controller.getCurrentIndex());
        assertEquals(Collections.singletonList(2), heard);

        // With the eraser hidden, the first swatch is colour 1.
        controller.adapter.selection = Collections.singletonList(0);
        // refresh rebuilds the rows from the new selection and shifts every position down by one,
        // so the list is laid out again before the next tap.
        controller.adapter.refresh();
        layOut();
        tap(0);
        assertEquals(1, controller.getCurrentIndex());
        // heard keeps both reports in order: colour 2 first, then colour 1.
        assertEquals(Arrays.asList(2, 1), heard);
    }

    @Test
    public void whenTheSelectedColourIsUsedUpTheNextColourWithCellsIsSelected() {
        ColorSelector switcher = new ColorSelector(controller, board);
        // Selects colour 1, whose only cell is the first one in the row.
        tap(1);
        // Painting cell (0, 0) with colour 1 uses that colour up, and recalculateStats updates the
        // editor's counts before the selector checks them.
        editor.paintPixel(0, 0, 1);
        editor.recalculateStats();
        switcher.refreshSelection();
        // Colour 2 is the next colour that still has cells.
        assertEquals(2, controller.getCurrentIndex());
    }
}
