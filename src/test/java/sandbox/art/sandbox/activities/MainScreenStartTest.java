package sandbox.art.sandbox.activities;

import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static sandbox.art.sandbox.StandInBackend.SUN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import io.branch.referral.BranchError;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.boards.AppServices;
import app.callbacks.MainScreenBranchHandler;
import sandbox.art.sandbox.repositories.entities.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.adapters.BoardsListAdapter;
import app.adapters.HintAdapter;
import app.boards3.BoardListFragment2;
import app.boards3.BoardsListFragment;
import app.items.BoardItem;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;

/**
 * The start: the launcher opens the main screen against the stand-in server; the main screen's
 * transitions are throttled.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    private StandInBackend backend;

    @Before
    public void startServer() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    /** Also saves what the main screen shows as target/main-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void launcherReachesTheMainScreen() throws Exception {
        SplashV31Activity splash = Robolectric.buildActivity(SplashV31Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(main.findViewById(R.id.game_fragment));
        assertEquals(1, main.binding.viewPager.getCurrentItem());
        // The feed page fills from the server (its answers come on background threads): its
        // first board card shows the server's first board.
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        for (int i = 0; i < 100 && !(feed.adapter.getItem(0) instanceof BoardItem); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(HEART, feed.adapter.getItem(0).getId());
        // The previews come the same way.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // (the hints' header row comes first once the device state has brought them)
        assertTrue(feed.findViewHolderById(HEART) instanceof BoardsListAdapter.BoardViewHolder);
        // The splash goes once the main screen covers it.
        assertTrue(splash.isFinishing());

        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The first hint preview shows its board's picture (its gradient frames the card): the
        // middle of the picture is the middle cell of the board's grey preview.
        HintAdapter hints = ((BoardListFragment2) feed).adapter2;
        HintAdapter.HintViewHolder hint = (HintAdapter.HintViewHolder) feed.adapter.hintsRecyclerView.findViewHolderForAdapterPosition(0);
        Bitmap preview = hints.boards.get(hints.getHint(0).getBoard().getId()).getPreviewGray();
        int[] at = new int[2];
        hint.grayImage.getLocationInWindow(at);
        float scale = (float) hint.grayImage.getWidth() / preview.getWidth();
        int cell = preview.getWidth() / 2;
        assertEquals(Integer.toHexString(preview.getPixel(cell, cell)),
                Integer.toHexString(shot.getPixel(at[0] + (int) ((cell + 0.5f) * scale), at[1] + (int) ((cell + 0.5f) * scale))));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void secondTransitionInsideTheThrottleWindowIsRefused() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        assertTrue(main.throttleTransition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertFalse(main.throttleTransition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(main.throttleTransition());
    }

    /** A board link from Branch opens its board from the server over the main screen. */
    @Test
    public void aBoardLinkOpensItsBoard() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        new MainScreenBranchHandler(main).onInitFinished(new JSONObject().put("target", "BOARD").put("targetId", TREE), null);
        await(() -> TREE.equals(main.getOpenedBoardId()));
    }

    /** A shared drawing's link opens its board as shared content; a failed link with data says so. */
    @Test
    public void aSubmissionLinkOpensTheSharedBoardAndAFailedLinkShowsTheError() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/link"))).setup().get();

        new MainScreenBranchHandler(main).onInitFinished(null, new BranchError("no network", BranchError.ERR_BRANCH_NO_CONNECTIVITY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.default_error_no_internet), ShadowToast.getTextOfLatestToast());

        new MainScreenBranchHandler(main).onInitFinished(new JSONObject().put("target", "SUBMISSION").put("targetId", SUN), null);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle arguments = main.getColoringFragment().getArguments();
        assertEquals(SUN, arguments.getString("BOARD_ID"));
        assertTrue(arguments.getBoolean("SHARED_PERSONAL_CONTENT"));
    }

    /** A token the server refuses offers the recovery of the purchase, which opens the purchase screen. */
    @Test
    public void aRefusedTokenOffersTheRecovery() throws Exception {
        Account account = new Account();
        account.setBearer("unknown-token");
        AppServices.getAssetStore(RuntimeEnvironment.getApplication()).saveAccount(account);
        // (no purchase screen of an earlier test is open in this process)
        InAppActivity.Companion.showing = false;
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult recovery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InAppActivity.class.getName(), recovery.intent.getComponent().getClassName());
        assertTrue(recovery.intent.getBooleanExtra("target_recovery", false));
        assertEquals(704, recovery.requestCode);
    }
}
