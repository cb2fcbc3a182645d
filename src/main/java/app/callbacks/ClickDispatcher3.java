/*
 * One click listener whose kind picks one of nine actions. Each action casts target to a different
 * screen, dialog or view holder: closing search or the collection screen, starting a purchase of a
 * fixed product id, promo, record and confirm-dialog clicks, two game-board actions, opening the
 * collection picker for a board, or reporting a tapped account member. The kind and target given
 * to the constructor must match, because each branch casts target without checking it and a
 * mismatch throws ClassCastException on click.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapters.BoardsListAdapter;
import app.adapters.SettingsAdapter;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.GameBoardFragment;
import app.core.ResultTaskRunnable;
import auth.ConfirmDialog;
import app.zalranix.ZalraNixView;
import app.items.BoardItem;
import app.items.ListItem;
import settings.AccountMemberItem;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class ClickDispatcher3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 7 have their own cases, and any other value falls to the
     * account-member case.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CollectionActivity activity = (CollectionActivity) this.target;
                // Search input focus tells the two states apart: while searching, a click only
                // leaves search, and otherwise it finishes the activity.
                if (activity.binding.toolbarBinding.searchInput.hasFocus()) {
                    activity.closeSearch();
                    return;
                } else {
                    activity.finish();
                    return;
                }
            case 1:
                InAppActivity inAppActivity = (InAppActivity) this.target;
                inAppActivity.startPurchase("art.sandbox.subs.year.test");
                return;
            case 2:
                PromoActivity promoActivity = (PromoActivity) this.target;
                promoActivity.onPromoClick();
                return;
            case 3:
                RecordFragment.handleClick((RecordFragment) this.target, view);
                return;
            case 4:
                ConfirmDialog dialog = (ConfirmDialog) this.target;
                // The listener is notified before the dialog is dismissed.
                dialog.listener.onConfirm();
                dialog.dismiss();
                return;
            case 5:
                FrameAnimationFragment fragment = (FrameAnimationFragment) this.target;
                // Runs only when the sound panel is hidden and a board is loaded; otherwise the
                // click is ignored.
                if (!fragment.soundPanelVisible && fragment.board != null) {
                    // The alignment image's bottom margin is set to header, frames and
                    // sliding-panel heights combined; for example 120 + 200 + 80 gives a bottom
                    // margin of 400 px.
                    int marginY = fragment.headerLayout.getHeight() + fragment.framesLayout.getHeight();
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) fragment.alignmentImageView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, marginY + fragment.slidingLayout.getPanelHeight());
                    fragment.alignmentImageView.requestLayout();
                    ZalraNixView gameController = fragment.gameView.getGameController();
                    // Pans the controller back to the origin at its current scale, so only the
                    // position animates; the layout params go to the completion runnable.
                    gameController.animateTo(0.0f, 0.0f, gameController.state.scale.current, new ResultTaskRunnable(2, fragment, layoutParams));
                    return;
                }
                return;
            case 6:
                BaseGameFragment gameFragment = (GameBoardFragment) this.target;
                // Highlights the region of the currently selected colour unless the sound panel is
                // open.
                if (!gameFragment.soundPanelVisible) {
                    ZalraNixView boardController = gameFragment.gameView.getGameController();
                    boardController.highlightRegion(boardController.state.selectedColor);
                    return;
                }
                return;
            case 7:
                BoardsListAdapter.BoardViewHolder holder = (BoardsListAdapter.BoardViewHolder) this.target;
                // toDataIndex returns -1 for a position with no data item, such as a holder no
                // longer bound; such clicks are dropped.
                int dataIndex = holder.adapter.toDataIndex(holder.getAdapterPosition());
                if (dataIndex != -1) {
                    ListItem listItem = holder.adapter.getItem(dataIndex);
                    // Only board rows react; any other ListItem type is ignored.
                    if (listItem instanceof BoardItem) {
                        Activity activity2 = holder.adapter.activity;
                        String boardId = ((BoardItem) listItem).board.getId();
                        Intent intent = new Intent(activity2, CollectionChoiceActivity.class);
                        intent.putExtra("boardId", boardId);
                        // Request code 500 tags the result that the collection picker sends back,
                        // and the fade transition is applied right after the start.
                        activity2.startActivityForResult(intent, 500);
                        activity2.overridePendingTransition(R.anim.activity_fade_in_decelerated, R.anim.activity_fade_out_decelerated);
                        return;
                    }
                    return;
                }
                return;
            default:
                SettingsAdapter.HostMemberViewHolder memberHolder = (SettingsAdapter.HostMemberViewHolder) this.target;
                SettingsAdapter adapter = memberHolder.adapter;
                // Needs a registered listener and a bound holder, since getAdapterPosition returns
                // -1 (NO_POSITION) once the row is detached.
                if (adapter.listener != null && memberHolder.getAdapterPosition() != -1) {
                    AccountMemberItem accountMemberItem = (AccountMemberItem) adapter.items.get(memberHolder.getAdapterPosition());
                    memberHolder.adapter.listener.onMemberClick(memberHolder.getAdapterPosition(), accountMemberItem.member, memberHolder.removeButton, memberHolder);
                    return;
                }
                return;
        }
    }
}
