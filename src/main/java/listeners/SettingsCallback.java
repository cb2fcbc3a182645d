package listeners;

import android.view.View;

import app.adapters.SettingsAdapter;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Hears the settings list: a tap on an option or title row, a switch, an action row, a footer
 * link and a family member's button. Positions are adapter positions; keys tell which setting.
 */
public interface SettingsCallback {

    void onItemClick(int position, Integer key, SettingsAdapter.BaseViewHolder holder);

    void onToggled(int position, boolean checked, Integer key);

    void onSettingsAction(int position, Integer type, SettingsAdapter.BaseViewHolder holder);

    void onLinkClicked(int key);

    void onMemberClick(int position, Account.FamilyMember member, View actionView, SettingsAdapter.BaseViewHolder holder);
}
