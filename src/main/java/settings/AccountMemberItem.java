package settings;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * A family member row of the host's account, with a remove button.
 */
public class AccountMemberItem implements ListItem {
    public final Account.FamilyMember member;

    public AccountMemberItem(Account.FamilyMember member) {
        this.member = member;
    }

    @Override
    public int getViewType() {
        return SettingViewType.HOST_FAMILY.ordinal();
    }
}
