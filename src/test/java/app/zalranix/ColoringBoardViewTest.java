package app.zalranix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.boards.AppServices;
import app.boards.CommonPreferences;
import app.bootstrap.App;
import app.sandbox.boards.FullBoardEditor;
import app.scene.SceneState;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

/**
 * The colouring board as the game screens use it: a GameView bound to the board's editor, taps
 * delivered as touch events and frames laid out as the render loop lays them out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringBoardViewTest {

    private static final int SIZE = 400;
    private static final int CELLS = 20;
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 220);

    private Board board;
    private GameView view;
    private ZalraNixView controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The context App.init keeps first; the view's preferences are read through it.
        App.instance = new App(app);
        CommonPreferences.instance = null;
        // 20 x 20 cells: the left half numbered 1 (red), the right half 2 (blue).
        StringBuilder cells = new StringBuilder(CELLS + "," + CELLS);
        for (int y = 0; y < CELLS; y++) {
            for (int x = 0; x < CELLS; x++) {
                cells.append(',').append(x < CELLS / 2 ? 1 : 2);
            }
        }
        board = new Board();
        board.setId("engine-test");
        board.setPalette(Arrays.asList(new Board.PaletteColor(0, Color.WHITE),
                new Board.PaletteColor(1, RED), new Board.PaletteColor(2, BLUE)));
        board.setContent(Board.BoardContent.fromFlattened(cells.toString()));
        BoardPreviewGenerator.generate(board, Arrays.asList(BoardPreviewGenerator.Type.GRAY,
                BoardPreviewGenerator.Type.MASK));
        FullBoardEditor editor = new FullBoardEditor(board, AppServices.getBoardsRepository(app),
                AppServices.getDefaultRecordStore(app), false);
        view = new GameView(app, null);
        view.setBoardService(editor);
        view.layout(0, 0, SIZE, SIZE);
        controller = view.getGameController();
    }

    /** Lays out a frame as the render loop does, then taps the middle of the cell. */
    private void tapCell(int x, int y) {
        controller.queueFrameSnapshot();
        SceneState state = controller.state;
        float px = state.pixelCache.left + (x + 0.5f) * state.focusY;
        float py = state.pixelCache.top + (y + 0.5f) * state.focusY;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    @Test
    public void aTapWithTheCellsNumberColoursItAndAnotherNumberOnlyMakesAMistake() {
        // Zoomed in, as a pinch leaves it: on the whole board a tap only zooms in.
        controller.state.scale.current = controller.state.scale.max;
        view.selectColor(1);
        tapCell(9, 9);
        assertEquals(1, board.getContent().get(9, 9).getUserColorIndex());
        assertEquals(1, board.getStat().getNonZeroPixelsColored());

        view.selectColor(2);
        tapCell(8, 9);
        assertEquals(2, board.getContent().get(8, 9).getUserColorIndex());
        assertEquals(1, board.getStat().getNonZeroPixelsColored());
        assertEquals(1, board.getStat().getMistakeCount());
    }

    @Test
    public void zoomStopsAtTheScreensCellCountAndPanningKeepsTheBoardOnScreen() {
        SceneState state = controller.state;
        state.scale.current = state.scale.max;
        controller.queueFrameSnapshot();
        // At the largest zoom, tapCount cells span the view.
        assertEquals(SIZE / (float) state.tapCount, state.focusY, 0.01f);

        // A long pan stops where the board's edge meets the view's edge, on either side.
        controller.scrollBy(5000, 5000);
        controller.queueFrameSnapshot();
        assertEquals(SIZE, state.pixelCache.left + state.pixelCache.width, 0.5f);
        assertEquals(SIZE, state.pixelCache.top + state.pixelCache.height, 0.5f);
        controller.scrollBy(-10000, -10000);
        controller.queueFrameSnapshot();
        assertEquals(0, state.pixelCache.left, 0.5f);
        assertEquals(0, state.pixelCache.top, 0.5f);

        // Zoomed out the whole board fits, and it can't be moved.
        state.scale.current = state.scale.min;
        controller.scrollBy(5000, 5000);
        controller.queueFrameSnapshot();
        assertEquals(0, state.pixelCache.left, 0.5f);
        assertEquals(SIZE, state.pixelCache.width, 0.5f);
    }

    @Test
    public void theDrawnBoardShowsAColouredCellInItsColourOverTheNumberedTemplate() {
        controller.state.scale.current = controller.state.scale.max;
        view.selectColor(1);
        tapCell(9, 9);
        controller.state.scale.current = controller.state.scale.min;
        controller.queueFrameSnapshot();
        view.setBoardReady(true);

        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Every queued frame is drawn in turn; the last one is the zoomed-out board.
        while (!controller.frameQueue.isEmpty()) {
            view.draw(new Canvas(bitmap));
        }
        int cell = SIZE / CELLS;
        assertEquals(RED, bitmap.getPixel(9 * cell + cell / 2, 9 * cell + cell / 2));
        // An uncoloured cell shows the gray template of its number.
        int uncoloured = bitmap.getPixel(15 * cell + cell / 2, 9 * cell + cell / 2);
        assertEquals(Color.red(uncoloured), Color.green(uncoloured));
        assertEquals(Color.green(uncoloured), Color.blue(uncoloured));
    }
}
