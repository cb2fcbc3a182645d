/*
 * Applies the result of a member-removal request to the settings list. On success it deletes the
 * member row at position. If the list was full, it puts the add-member action row back, then
 * lowers the count in the family title row. On failure it stops the row's waiting indicator and
 * shows the error's message or a default text.
 */
package app.callbacks;

import app.adapters.SettingsAdapter;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.adapters.models.Settings.SettingsActionCellModel;

import settings.AccountMemberItem;
import settings.FamilyTitleItem;
import settings.ListItem;

public final class MemberUpdateTask implements Runnable {
    public final SettingsActivity activity;
    public final Boolean success;
    public final int position;
    public final SettingsAdapter.BaseViewHolder listener;
    public final Throwable error;

    public MemberUpdateTask(int position, Boolean success, Throwable error, SettingsActivity activity, SettingsAdapter.BaseViewHolder listener) {
        this.activity = activity;
        this.success = success;
        this.position = position;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        // success is a Boolean, so it must not be null here or unboxing throws.
        if (success) {
            SettingsActionCellModel model = new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL,
                    activity.getResources().getString(R.string.family_access_action_add_member), 3);
            SettingsAdapter adapter = activity.adapter;
            int memberCount = 0;
            int lastMemberIndex = 0;
            int titleIndex = 0;
            // Counts member rows and records the index of the last member and of the title row.
            // indexOf returns the first item equal to the current one.
            for (ListItem item : adapter.items) {
                if (item instanceof AccountMemberItem) {
                    memberCount++;
                    lastMemberIndex = adapter.items.indexOf(item);
                    continue;
                }
                if (item instanceof FamilyTitleItem) {
                    titleIndex = adapter.items.indexOf(item);
                }
            }
            // With five members the list has no add-member row; it comes back after the last member
            if (memberCount == 5) {
                // If the removed row is the last member, the action row takes its slot in place.
                // Otherwise, take members at 2 to 6 and remove 3: the rest shift to 2 to 5, and
                // inserting at 6 puts the action row just after them.
                if (position == lastMemberIndex) {
                    adapter.items.remove(position);
                    adapter.items.add(position, model);
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.items.remove(position);
                    adapter.items.add(lastMemberIndex, model);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemInserted(lastMemberIndex);
                }
            } else {
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
            }
            FamilyTitleItem titleItem = (FamilyTitleItem) adapter.items.get(titleIndex);
            // memberCount was taken before the removal, so decrementing gives the remaining
            // number, e.g. 5 becomes 4.
            memberCount--;
            titleItem.memberCount = memberCount;
            adapter.notifyItemChanged(titleIndex);
        } else {
            // On failure the list is left unchanged and only the tapped row stops waiting.
            listener.stopWaiting();
            activity.showErrorMessage(error != null ? error.getMessage() : activity.getResources().getString(R.string.default_error_text));
        }
    }
}
