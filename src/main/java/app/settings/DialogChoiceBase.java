package app.settings;

import android.view.View;

import app.adapters.SettingsAdapter;
import listeners.SettingsCallback;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * A settings list listener that only answers taps on option rows: the row's position, its key
 * and holder go to onChoiceSelected. Switches, actions, links and members are ignored.
 */
public abstract class DialogChoiceBase implements SettingsCallback {

    public abstract void onChoiceSelected(int choice, Integer settingType, SettingsAdapter.BaseViewHolder holder);

    @Override
    public void onItemClick(int position, Integer key, SettingsAdapter.BaseViewHolder holder) {
        onChoiceSelected(position, key, holder);
    }

    @Override
    public void onToggled(int position, boolean checked, Integer key) {
    }

    @Override
    public void onSettingsAction(int position, Integer type, SettingsAdapter.BaseViewHolder holder) {
    }

    @Override
    public void onLinkClicked(int key) {
    }

    @Override
    public void onMemberClick(int position, Account.FamilyMember member, View actionView, SettingsAdapter.BaseViewHolder holder) {
    }
}
