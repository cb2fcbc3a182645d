/*
 * Handles clicks on a RecordFragment according to the action code fixed at construction. Code 0
 * opens the more-options popup anchored to the clicked view. Any other code scrolls the content
 * list down by half the display height, but only while the more hint is visible.
 */
package app.boards3;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.tasks.TaskDispatcher;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class RecordClickListener implements View.OnClickListener {
  public final int action;
  public final RecordFragment fragment;
  public RecordClickListener(RecordFragment fragment, int action) {
    this.action =action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        Context context = fragment.getContext();
        PopupMenu popup = new PopupMenu(context, view);
        new MenuInflater(context).inflate(R.menu.record_more, popup.getMenu());
        // save_gif is made visible only for a personal board with animation; otherwise it keeps
        // the visibility set in the menu resource.
        if (fragment.board != null && fragment.board.isPersonalWithAnimation()) {
          popup.getMenu().findItem(R.id.save_gif).setVisible(true);
        }
        // Menu item clicks go to a TaskDispatcher for this fragment with code 9.
        popup.setOnMenuItemClickListener(new TaskDispatcher(fragment, 9));
        // Show the popup aligned to the end of the anchor view
        popup.setGravity(Gravity.END);
        popup.show();
        break;
      default:
        if (fragment.binding.moreHint.getVisibility() == View.VISIBLE) {
          // Resources.getSystem() gives the whole display's height, so a 2000 px tall display
          // scrolls by 1000 px.
          int height = Resources.getSystem().getDisplayMetrics().heightPixels;
          fragment.contentBinding.recyclerView.smoothScrollBy(0,
              height / 2, null);
        }
    }
  }
}
