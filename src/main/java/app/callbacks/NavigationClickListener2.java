/*
 * Click listener for navigation steps that chooses an action by kind and casts target to the
 * matching screen or fragment. Depending on kind, it closes the congratulations screen with a
 * fade, starts a purchase, opens a help page in the web view screen, or forwards a record control
 * click. It can also save a frame animation and then move on, or show a purchase screen on the
 * board detail view when needed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.core.TaskDispatcher;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.FrameAnimationFragment;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.WebViewActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class NavigationClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    CongratulationsActivity activity = (CongratulationsActivity) target;
                    activity.finish();
                    // Must come after finish() so the fade pair replaces the default exit
                    // animation.
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                    break;
                }
            case 1:
                {
                    InAppActivity activity = (InAppActivity) target;

                    // Starts the purchase with a fixed product identifier.
                    activity.startPurchase("art.sandbox.subs.month.test");
                    break;
                }
            case 2:
                {
                    PromoActivity activity = (PromoActivity) target;

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The web view screen reads the page to open from this extra key.
                    intent.putExtra("url_for_open", "https://app-help.example/help-gplay.html");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                    break;
                }
            case 3:
                // The clicked view is passed on together with the fragment to its static handler.
                RecordFragment.onControlClicked((RecordFragment) target, v);
                break;
            case 4:
                {
                    FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) target;
                    // Any running playback is stopped before the board is updated and saved; when
                    // nothing is playing, this step is skipped.
                    if (frameAnimationFragment.isPlaying) {
                        frameAnimationFragment.stopPlayback(true);
                    }
                    // Runs before the save checks below, so the flags and frames they read reflect
                    // the current board state.
                    frameAnimationFragment.updateBoardProperties();
                    // Changed frames make the editor save and set up the board again.
                    if (frameAnimationFragment.animationChanged) {
                        frameAnimationFragment.boardService.needsSave = true;
                        frameAnimationFragment.boardService.needsSetup = true;
                    }
                    // With several frames, the first one becomes the board content.
                    if (frameAnimationFragment.hasMultipleFrames()) {
                        frameAnimationFragment.applyFirstFrame();
                    }
                    // The board is saved on every click; the save callback then opens the record screen.
                    frameAnimationFragment.boardService.save(new TaskDispatcher(frameAnimationFragment, 12));
                    break;
                }
            default:
                {
                    BoardDetailFragment boardDetailFragment = (BoardDetailFragment) target;

                    // Whether a purchase screen appears is decided inside the fragment.
                    boardDetailFragment.showPurchaseIfNeeded();
                    break;
                }
        }
    }
}
