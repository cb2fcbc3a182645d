/*
 * Runs one of two deferred actions on the main screen activity, chosen by the kind code given at
 * construction. Kind 0 fades out background sound unless a hints or coloring screen is open. Any
 * other kind switches both the pager and the bottom navigation to the third tab.
 */
package app.callbacks;

import androidx.fragment.app.FragmentManager;

import app.zalranix.SoundEffectPlayer;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class DelayedNavigationTask implements Runnable {
    public final int kind;
    public final MainScreenActivity activity;

    public DelayedNavigationTask(MainScreenActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // These are the same tag strings GameNavigationActivity gives its game
                    // screens, so background audio keeps playing while a game is shown.
                    if (fragmentManager.findFragmentByTag("HINTS") == null && fragmentManager.findFragmentByTag("COLORING") == null) {
                        SoundEffectPlayer player = SoundEffectPlayer.InstanceHolder.INSTANCE;
                        player.started = false;
                        player.fadeOutBackground();
                    }
                    return;
                }
            default:
                // The pager page and the navigation tab both use index 2, so the two stay in step.
                activity.binding.viewPager.setCurrentItem(2);
                activity.navigationBar.selectTab(activity.navigationBar.getTabAt(2));
                return;
        }
    }
}
