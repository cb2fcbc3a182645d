/*
 * Runs UI-thread work for two callers, chosen by kind. Kind 0 finishes a video share on the
 * congratulations screen, and any other kind applies the outcome of adding a family member on the
 * settings screen. The view, mode and payload fields change meaning with kind, so the creator must
 * fill them to match, or the casts in run throw.
 */
package sandbox.art.sandbox.activities;

import android.view.View;

import app.callbacks.ThemedActivity;

import settings.AccountMemberItem;
import settings.FamilyTitleItem;
import settings.ListItem;

import java.io.File;
import java.io.Serializable;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Account;

// Task posted to the UI thread; kind selects which activity result it applies.
public final class UiTaskDispatcher implements Runnable {
    public final int kind;
    /**
     * For kind 0 these hold the tapped View, the share target and the exported File; otherwise
     * they hold the Boolean result, the FamilyMember and the Throwable error.
     */
    public final Object view;
    public final Object mode;
    public final Serializable payload;
    public final ThemedActivity owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CongratulationsActivity activity = (CongratulationsActivity) owner;
                View view = (View) this.view;
                CongratulationsActivity.SHARE_TARGET target = (CongratulationsActivity.SHARE_TARGET) this.mode;
                File result = (File) payload;

                // With no view given, the animation on the screen's share button is cleared
                // instead.
                if (view == null) {
                    activity.binding.shareButton.clearAnimation();
                } else {
                    view.clearAnimation();
                }
                activity.shareFile(target, result);
                activity.shared = true;
                break;
            }
            default: {
                SettingsActivity activity = (SettingsActivity) owner;
                Boolean result = (Boolean) this.view;
                Account.FamilyMember familyMember = (Account.FamilyMember) this.mode;
                Throwable error = (Throwable) payload;
                // The loading indicator is hidden in all three outcomes, before the result is
                // examined.
                activity.loadingIndicator.hide();

                if (result) {
                    AccountMemberItem addItem = new AccountMemberItem(familyMember);

                    // Find an existing row for this member, the last member row and the title row.
                    int index = -1;
                    int titlePosition = 0;
                    int index2 = -1;
                    // Starts at 1 to count the member being added, and each member row found adds
                    // one. index and index2 stay -1 when no matching row or no member row exists,
                    // and titlePosition stays 0 without a title row.
                    int numberOfMembers = 1;
                    for (ListItem listItem : activity.settingsAdapter.items) {
                        if (listItem instanceof AccountMemberItem) {
                            AccountMemberItem memberItem = (AccountMemberItem) listItem;
                            if (memberItem.member.getAccountId().equals(addItem.member.getAccountId())) {
                                index = activity.settingsAdapter.items.indexOf(listItem);
                            }
                            index2 = activity.settingsAdapter.items.indexOf(listItem);
                            numberOfMembers++;
                        } else if (listItem instanceof FamilyTitleItem) {
                            titlePosition = activity.settingsAdapter.items.indexOf(listItem);
                        }
                    }

                    // A row with the same account id is removed first, so the member is re-added
                    // after the last member row. index2 drops by one because the removed row sat
                    // at or before it. The count drops because that member was counted twice.
                    // Example: title at 0 and members at 1 and 2; re-adding the member at 2 gives
                    // index 2, index2 2 and count 3. These become index2 1 and count 2, and the
                    // member is inserted at 2.
                    if (index != -1) {
                        index2 -= 1;
                        activity.settingsAdapter.items.remove(index);
                        activity.settingsAdapter.notifyItemRemoved(index);
                        numberOfMembers -= 1;
                    }

                    // Below five, the row goes after the last member row, or right after the title
                    // when no member row exists.
                    if (numberOfMembers < 5) {
                        if (index2 != -1) {
                            activity.settingsAdapter.items.add(index2 + 1, addItem);
                            activity.settingsAdapter.notifyItemInserted(index2 + 1);
                        } else {
                            activity.settingsAdapter.items.add(titlePosition + 1, addItem);
                            activity.settingsAdapter.notifyItemInserted(titlePosition + 1);
                        }
                    } else {
                        // At five, the add-member row after the last member row is replaced by the
                        // new member, as the list shows no add row at the limit.
                        activity.settingsAdapter.items.remove(index2 + 1);
                        activity.settingsAdapter.items.add(index2 + 1, addItem);
                        activity.settingsAdapter.notifyItemChanged(index2 + 1);
                    }

                    // The title row gets the final count, which is 2 in the example above.
                    FamilyTitleItem titleItem = (FamilyTitleItem) activity.settingsAdapter.items.get(titlePosition);
                    titleItem.memberCount = numberOfMembers;
                    activity.settingsAdapter.notifyItemChanged(titlePosition);
                } else if (error != null) {
                    activity.showError(error.getMessage());
                } else {
                    activity.showError(activity.getResources().getString(R.string.default_error_text));
                }
            }
        }
    }

    public UiTaskDispatcher(ThemedActivity activity, Object view, Object mode, Serializable payload, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.view = view;
        this.mode = mode;
        this.payload = payload;
    }
}
