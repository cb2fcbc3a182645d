/*
 * Runnable with two kinds of deferred work, each reading five inputs from untyped fields. Kind 0
 * builds the settings list after the account loads: it adds account and appearance cells when
 * loading succeeded, and when a callback holder is given, it appends the basic, privacy, support,
 * subscription and delete-account cells, then creates the settings adapter and sets it on the
 * recycler view. Any other kind inserts related boards right after a board in the boards list, if
 * the board has not moved, and stops the similar-button animation. The order in which items are
 * added is the order shown on screen.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

import app.adapters.BoardsListAdapter;
import app.adapters.SettingsAdapter;
import app.boards3.BoardsListFragment;
import app.cells.SeparatorCellModel;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.adapters.models.Settings.AppearanceCellModel;
import sandbox.art.sandbox.adapters.models.Settings.SettingsActionCellModel;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;

import settings.BooleanItem;
import settings.FooterItem;
import settings.OptionsItem;
import settings.TitleItem;

public final class SettingsLoadRunnable implements Runnable {
    /**
     * 0 builds the settings list; any other value inserts boards.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The fields are cast by position in run(), so kind 0 expects activity, error, account, item
     * list and callback, and the other kind expects holder, board, data index, repository and view
     * holder.
     */
    public SettingsLoadRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SettingsActivity activity = (SettingsActivity) first;
                Throwable error = (Throwable) second;
                Account account = (Account) third;
                ArrayList items = (ArrayList) fourth;
                SettingsActivity.Callback holder = (SettingsActivity.Callback) fifth;

                // Account cells are only added when loading the account succeeded
                if (error == null) {
                    // A null account with no error is still stored here, and it still gets the
                    // separator, appearance and option cells, just without account cells.
                    activity.account = account;

                    if (account != null) {
                        items.add(new TitleItem(activity.getResources().getString(R.string.settings_title_account)));
                        items.add(activity.createUsernameCell(activity.account.getUsername()));
                        items.add(activity.createEmailCell(activity.account.getEmail()));
                    }
                    items.add(new SeparatorCellModel());

                    items.add(new AppearanceCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL, activity.getResources().getString(R.string.settings_appearance), Integer.valueOf(11)));
                    items.addAll(activity.createOptionCells());
                }

                // Without a callback holder, the list is filled only up to this point, and no
                // adapter is created or set.
                if (holder != null) {
                    // Family host status is read from the passed account even when an error was
                    // reported.
                    boolean isFamilyHost = account != null && account.isFamilyHost();
                    ArrayList adapterModels = new ArrayList<>();
                    adapterModels.add(new TitleItem(activity.getResources().getString(R.string.settings_title_basic)));

                    // The double-tap cell is kept on the activity so that a later mode change can
                    // replace it in place.
                    OptionsItem doubleTapCell = activity.createDoubleTapModeCell();

                    activity.doubleTapModeCell = doubleTapCell;
                    adapterModels.add(doubleTapCell);

                    // Each of these switches defaults to true when its preference has never been
                    // written.
                    adapterModels.add(new BooleanItem(activity.settings.preferences.getBoolean("active_square", true), activity.getResources().getString(R.string.settings_backlight_enabled), Integer.valueOf(13)));
                    adapterModels.add(new BooleanItem(activity.settings.preferences.getBoolean("magnifier_enabled", true), activity.getResources().getString(R.string.settings_magnifier_enabled), Integer.valueOf(14)));
                    adapterModels.add(new BooleanItem(activity.settings.preferences.getBoolean("auto_switch_color", true), activity.getResources().getString(R.string.settings_auto_switch_color_enabled), Integer.valueOf(15)));
                    // The same empty title instance is added twice, once before and once after the
                    // transfer cell.
                    TitleItem spacer = new TitleItem("");
                    adapterModels.add(spacer);
                    adapterModels.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL, activity.getString(R.string.settings_transferring_pictures), Integer.valueOf(7)));
                    adapterModels.add(spacer);

                    // The consent switch appears only when the device state repository reports
                    // GDPR as enabled.
                    if (activity.deviceStateRepository.isGdprEnabled()) {
                        adapterModels.add(new BooleanItem(activity.settings.isGdprAnalyticsEnabled(), activity.getResources().getString(R.string.settings_gdpr_text), Integer.valueOf(10)));
                    }

                    adapterModels.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL, activity.getResources().getString(R.string.settings_actions_privacy), Integer.valueOf(6)));
                    adapterModels.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL, activity.getResources().getString(R.string.settings_actions_support), Integer.valueOf(1)));

                    if (isFamilyHost) {
                        String subsInfo = String.format(activity.getResources().getString(R.string.settings_subs_info), activity.getResources().getString(R.string.settings_subs_info_link_text));

                        adapterModels.add(new FooterItem(1, subsInfo, activity.getResources().getString(R.string.settings_subs_info_link_text)));
                    }

                    // This reads activity.account, which this run sets only when there was no
                    // error; the delete cell also needs GDPR enabled and a logged-in account.
                    if (activity.deviceStateRepository.isGdprEnabled() && activity.account != null && activity.account.isLoggedIn()) {
                        adapterModels.add(new TitleItem(""));
                        adapterModels.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.DESTRUCTIVE, activity.getString(R.string.settings_delete_account_title), Integer.valueOf(12)));
                    }

                    // The basic cells go after any account and appearance cells already in the
                    // list.
                    items.addAll(adapterModels);

                    // The holder must be a DismissDialogTask; its activity receives the new
                    // adapter in both of its adapter fields.
                    SettingsActivity act = ((DismissDialogTask) holder).activity;

                    SettingsAdapter adapter = new SettingsAdapter(items, act);

                    act.adapter = act.settingsAdapter = adapter;

                    // The activity is set as the adapter's listener, so cell actions reach it.
                    adapter.listener = act;
                    act.recyclerView.setAdapter(adapter);
                    act.recyclerView.setLayoutManager(new LinearLayoutManager(act));
                    ((SimpleItemAnimator) act.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                }
                break;
            default:
                BoardsListFragment.Holder observer = (BoardsListFragment.Holder) first;
                Board board = (Board) second;
                Integer dataIndex = (Integer) third;
                BoardRepository repository = (BoardRepository) fourth;
                BoardsListAdapter.BoardViewHolder viewHolder = (BoardsListAdapter.BoardViewHolder) fifth;
                BoardsListAdapter adapter2 = observer.outer.adapter;
                // The board's adapter position is looked up again now, because the list may have
                // changed while the related boards loaded.
                int i = adapter2.indexOfBoard(board);
                // Insert only if the board is still at the position it was loaded for
                if (adapter2.toDataIndex(i) == dataIndex) {
                    BoardsListAdapter target = observer.outer.adapter;
                    // Related boards go right after the board; for example, data index 4 places
                    // them starting at index 5.
                    int index2 = dataIndex + 1;

                    target.insertItems(index2, BoardsListFragment.toBoardItems(repository));
                }
                // The animation is cleared even when nothing is inserted.
                viewHolder.similarButton.clearAnimation();
                break;
        }
    }
}
