package app.animation.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.scene.SceneState;
import app.zalranix.ZalraNixView;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.MainScreenActivity;

/**
 * The game screens' host as the app starts it: the main screen against the stand-in server, whose
 * game container the screens open in.
 */
public abstract class GameScreenHost {

    protected StandInBackend backend;
    protected ActivityController<MainScreenActivity> host;
    protected MainScreenActivity main;

    @Before
    public void startMainScreen() throws Exception {
        backend = new StandInBackend();
        beforeMainScreen();
        host = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = host.get();
        idle(1000);
    }

    /** What the app holds before it starts; nothing by default. */
    protected void beforeMainScreen() throws Exception {
    }

    @After
    public void stopServer() {
        host.pause().stop().destroy();
        backend.stop();
    }

    /** Runs the main looper for the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, and lets background threads work, until the condition holds. A
     * condition that throws (a file still being written) does not hold yet.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(condition.call());
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** The game screen the main screen shows, once its board is loaded and bound to the palette. */
    protected <T extends BaseGameFragment> T openedScreen() throws Exception {
        idle(0);
        @SuppressWarnings("unchecked")
        T fragment = (T) main.getColoringFragment();
        waitFor(() -> fragment.boardService != null && fragment.paletteController.adapter != null);
        // Back is refused inside the throttle window of the opening transition.
        idle(500);
        return fragment;
    }

    /** Taps the middle of the cell on the screen's game view, zoomed in as a pinch leaves it. */
    protected static void tap(BaseGameFragment fragment, int x, int y) {
        ZalraNixView controller = fragment.gameView.getGameController();
        SceneState state = controller.state;
        state.scale.current = state.scale.max;
        controller.queueFrameSnapshot();
        float px = state.pixelCache.left + (x + 0.5f) * state.focusY;
        float py = state.pixelCache.top + (y + 0.5f) * state.focusY;
        long time = SystemClock.uptimeMillis();
        fragment.gameView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0));
        fragment.gameView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    /**
     * What the screen shows (native graphics). Each draw of a game view takes one of the frames
     * that its render loop queued, four at most: the fifth draws the latest.
     */
    protected Bitmap drawn() {
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            root.draw(new Canvas(shot));
        }
        return shot;
    }

    /** The colour shown in the middle of the cell of the screen's game view, where tap touches it. */
    protected static int drawnCell(Bitmap drawn, BaseGameFragment fragment, int x, int y) {
        return drawnAt(drawn, fragment, x + 0.5f, y + 0.5f);
    }

    /** The colour shown at a point of the screen's game view, in cells from the board's corner. */
    protected static int drawnAt(Bitmap drawn, BaseGameFragment fragment, float x, float y) {
        int[] origin = new int[2];
        fragment.gameView.getLocationInWindow(origin);
        SceneState state = fragment.gameView.controller.state;
        return drawn.getPixel(origin[0] + (int) (state.pixelCache.left + x * state.focusY),
                origin[1] + (int) (state.pixelCache.top + y * state.focusY));
    }

    /** The colour shown is the expected one, give or take the smoothing of the board's scaling. */
    protected static void assertShows(int expected, int shown) {
        assertTrue(Integer.toHexString(shown), Math.abs(Color.red(expected) - Color.red(shown)) < 16
                && Math.abs(Color.green(expected) - Color.green(shown)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(shown)) < 16);
    }
}
