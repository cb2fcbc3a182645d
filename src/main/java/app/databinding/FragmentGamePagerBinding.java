/*
 * Holds the two fragment_game_pager views, the root frame and the games pager, both fixed once the
 * constructor sets them.
 */
package app.databinding;

import android.widget.FrameLayout;

import sandbox.art.sandbox.views.GamesViewPager;

/**
 * Views of fragment_game_pager.
 */
public final class FragmentGamePagerBinding {
    public final FrameLayout rootView;
    public final GamesViewPager pager;

    public FragmentGamePagerBinding(FrameLayout rootView, GamesViewPager pager) {
        this.rootView = rootView;
        this.pager = pager;
    }
}
