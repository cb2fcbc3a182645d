/*
 * Reports each selected page to the view model: it sets the owner's pagerVisible flag and posts
 * the page's board id with that flag to viewModel.toggles.
 */
package app.boards3;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

public final class PagerPageListener implements ViewPager.OnPageChangeListener {

    public final GamesPagerFragment owner;
    public final Map boardMap;

    public PagerPageListener(GamesPagerFragment owner, Map boardMap) {
        this.owner = owner;
        this.boardMap = boardMap;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Example: with 5 boards, position 4 gives false and position 2 gives true.
        owner.pagerVisible = position != boardMap.size() - 1;
        // The id is looked up in the hints list by page position, so the position must lie within
        // that list.
        String boardId = owner.viewModel.hints.getValue().getBoarIds().get(position);
        owner.viewModel.toggles.setValue(new Pair<>(boardId, owner.pagerVisible));
    }
}
