/*
 * Builds the settings list from the account and answers the list's callbacks, each routed by an
 * integer key. onCreate gathers the repositories and the client's device Single, and then
 * refreshAccount asks for the account. Toggles write preferences directly, while actions open web
 * pages, dialogs, the appearance screen, the QR scanner or the login fragment. Scan and appearance
 * results come back through onActivityResult, which tells them apart by request code. The transfer
 * dialog is kept in a field, so the show… methods that update its status only take effect after
 * showSyncDialog has created it.
 */
package sandbox.art.sandbox.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.SettingsAdapter;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.DeviceStateRepository;
import app.bootstrap.App;
import app.callbacks.AliasSaveClickListener;
import app.callbacks.DialogActionListener;
import app.callbacks.DialogDismissListener;
import app.callbacks.DialogFocusListener;
import app.callbacks.DismissDialogTask;
import app.callbacks.DoubleTapModeListener;
import app.callbacks.FamilyMemberClickListener;
import app.callbacks.ImportClickListener;
import app.callbacks.SettingsCancelListener;
import app.callbacks.SettingsDialogClickListener;
import app.callbacks.SettingsDisableListener;
import app.callbacks.SettingsEnableListener;
import app.callbacks.SettingsRefreshClickListener;
import app.callbacks.ThemedActivity;
import app.callbacks.UsernameSaveCallback;
import app.dialog.SingleChoiceDialog;
import app.dialog.UsernameDialog;
import app.sandbox.boards.ContextHolder;
import app.sandbox.boards.GdprSettings;
import app.sandbox.client.SandboxClient;
import auth.LoginFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleCreate;
import listeners.SettingsCallback;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.models.Settings.SettingsActionCellModel;
import sandbox.art.sandbox.adapters.models.Settings.SubActionItem;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.entities.Account;
import settings.AccountMemberItem;
import settings.FamilyTitleItem;
import settings.FooterItem;
import settings.ListItem;
import settings.OptionsItem;
import settings.QrCodeItem;

/**
 * The settings list: account, appearance, family access, the basic switches, picture transfer,
 * consent and the help pages. The list is built by SettingsLoadRunnable once the account is
 * loaded; each row reports back here by its key.
 */
public class SettingsActivity extends ThemedActivity implements SettingsCallback, LoginFragment.LoginListener {

    /** Request code of the QR scan that imports pictures from another device. */
    public static final int REQUEST_CODE = 1;
    /** Request code of the QR scan that adds a family member. */
    public static final int REQUEST_CODE_FAMILY = 2;
    /** Request code of the appearance screen, which answers RESULT_OK once the view mode changed. */
    public static final int REQUEST_CODE_APPEARANCE = 3;
    /**
     * A host with this many members gets no add row. With 4 members the row is shown, and with 5
     * it is hidden.
     */
    public static final int FAMILY_LIMIT = 5;

    /**
     * Row keys, as passed to onToggled, onItemClick and onSettingsAction; each handler switches on
     * the ones it serves and ignores the rest.
     */
    public static final int KEY_SUPPORT = 1;
    public static final int KEY_USERNAME = 2;
    public static final int KEY_ADD_MEMBER = 3;
    public static final int KEY_LEAVE_FAMILY = 4;
    public static final int KEY_EMAIL = 5;
    public static final int KEY_PRIVACY = 6;
    public static final int KEY_TRANSFER = 7;
    public static final int KEY_DOUBLE_TAP = 8;
    public static final int KEY_GDPR = 10;
    public static final int KEY_APPEARANCE = 11;
    public static final int KEY_DELETE_ACCOUNT = 12;
    public static final int KEY_ACTIVE_SQUARE = 13;
    public static final int KEY_MAGNIFIER = 14;
    public static final int KEY_AUTO_SWITCH_COLOR = 15;

    /** Key of the footer link that opens the store's subscriptions page. */
    public static final int LINK_SUBSCRIPTIONS = 1;

    /**
     * Opened by the support row and by every footer link other than LINK_SUBSCRIPTIONS.
     */
    public static final String HELP_URL = "https://app-help.example/help-gplay.html";
    public static final String PRIVACY_URL = "https://policy.example/privacy";
    /**
     * Opened outside the app through ACTION_VIEW, and only when some installed app can handle it.
     */
    public static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";

    /**
     * Called back once the list of a load is built; DismissDialogTask is the one implementation.
     */
    public interface Callback extends Runnable {
    }

    /**
     * The account the list is built from. onLoginSuccess replaces it, and createOptionCells and
     * the username row do nothing while it is null.
     */
    public Account account;
    public AccountRepository accountRepository;
    public GdprSettings settings;
    public DeviceStateRepository deviceStateRepository;
    public ContextHolder familyManager;
    /** Emits the restricted API of the current account; replaced after the client is reset. */
    public SingleCreate deviceSingle;
    public SettingsAdapter adapter;
    /** The same adapter, under the name the family rows' handlers read it by. */
    public SettingsAdapter settingsAdapter;
    public RecyclerView recyclerView;
    public ContentLoadingProgressBar loadingIndicator;
    /**
     * Handed to SingleChoiceDialog when the double-tap row is clicked.
     */
    public OptionsItem doubleTapModeCell;
    /** The dialog of a running transfer. */
    public AlertDialog dialog;
    public ContentExporter contentExporter;
    public ContentImporter contentImporter;
    public Disposable statusObserver;
    public Disposable exportObserver;
    public Disposable importStatusObserver;
    public Disposable importObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        recyclerView = findViewById(R.id.recycler_view);
        loadingIndicator = findViewById(R.id.loading_indicator);
        accountRepository = AppServices.getAssetStore(getApplicationContext());
        settings = new GdprSettings(getApplicationContext());
        deviceStateRepository = AppServices.getCacheStore(getApplicationContext());
        familyManager = new ContextHolder(getApplicationContext(), accountRepository);
        // Created once per screen from the shared client instance.
        deviceSingle = SandboxClient.getInstance(getApplicationContext()).createDeviceSingle();
        refreshAccount();
    }

    /** refreshAccount under the name the settings steps call it by. */
    public final void refreshSettings() {
        refreshAccount();
    }

    /** Loads the account again and rebuilds the list from it. */
    public final void refreshAccount() {
        // Each request hands the callback a new empty list and a DismissDialogTask.
        accountRepository.requestAccount(new messaging.ResultCallback(this, new ArrayList<ListItem>(), new DismissDialogTask(this), 1));
    }

    /** Rebuilds the list from the account the activity holds. */
    public final void updateAccountViews() {
        // Calls the callback directly with the held account, so the list is rebuilt without asking
        // the repository.
        new messaging.ResultCallback(this, new ArrayList<ListItem>(), new DismissDialogTask(this), 1).onResult(null, account);
    }

    public final ListItem createUsernameCell(String username) {
        // A null username becomes "", so the row shows empty text rather than "null".
        return new SubActionItem(SettingsActionCellModel.SettingsActionCellModelType.NORMAL,
                username != null ? username : "", KEY_USERNAME, getString(R.string.dialog_edit_username_hint),
                getResources().getDimensionPixelSize(R.dimen.settings_sub_action_title_width));
    }

    public final ListItem createEmailCell(String email) {
        return new SubActionItem(SettingsActionCellModel.SettingsActionCellModelType.NORMAL,
                email != null ? email : "", KEY_EMAIL, getString(R.string.login_email_hint),
                getResources().getDimensionPixelSize(R.dimen.settings_sub_action_title_width));
    }

    public final OptionsItem createDoubleTapModeCell() {
        // The selected option is the value stored under "double_tap_mode", or 2 when nothing has
        // been stored yet.
        return new OptionsItem(getString(R.string.settings_double_tap_title),
                Arrays.asList(getResources().getStringArray(R.array.settings_double_tap_options)),
                settings.preferences.getInt("double_tap_mode", 2), KEY_DOUBLE_TAP);
    }

    /**
     * The family access rows: a host sees its members and, below the limit, the add row; a member
     * of a family can leave it; any other account shows the code a host scans to add this device.
     */
    public final ArrayList<ListItem> createOptionCells() {
        ArrayList<ListItem> cells = new ArrayList<>();
        // Without an account there are no family rows at all.
        if (account == null) {
            return cells;
        }
        if (account.isFamilyHost()) {
            ArrayList<Account.FamilyMember> family = account.getFamily();
            // The title receives the member count and the limit, for example 3 and 5.
            cells.add(new FamilyTitleItem(getString(R.string.settings_family_access_title), family.size(), FAMILY_LIMIT));
            for (Account.FamilyMember member : family) {
                cells.add(new AccountMemberItem(member));
            }
            if (family.size() < FAMILY_LIMIT) {
                cells.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.NORMAL,
                        getString(R.string.family_access_action_add_member), KEY_ADD_MEMBER));
            }
        } else if (account.isSubscriptionActive()) {
            // A non-host with an active subscription gets the destructive leave row followed by
            // its footer.
            cells.add(new SettingsActionCellModel(SettingsActionCellModel.SettingsActionCellModelType.DESTRUCTIVE,
                    getString(R.string.settings_family_leave), KEY_LEAVE_FAMILY));
            cells.add(new FooterItem(0, getString(R.string.settings_family_leave_footer), ""));
        } else {
            // Everyone else shows a code built from the account id and this device's name, the
            // kind of code onActivityResult decodes with QrCodeItem.parse after a family scan.
            cells.add(new QrCodeItem(new Account.FamilyMember(account.getId(), currentDeviceName())));
            // The action phrase is inserted into the footer's format string and is also passed on
            // as a separate argument.
            cells.add(new FooterItem(0, String.format(getString(R.string.settings_family_access_member_footer),
                    getString(R.string.settings_family_access_footer_more_action)),
                    getString(R.string.settings_family_access_footer_more_action)));
        }
        return cells;
    }

    public static String currentDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The version name of the app, or "" when the package cannot be read. */
    public static String getAppVersion() {
        try {
            Context context = App.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onToggled(int position, boolean checked, Integer key) {
        // The three plain switches store their booleans with apply, which writes in the
        // background. Keys not listed here are ignored.
        switch (key) {
            case KEY_ACTIVE_SQUARE:
                settings.preferences.edit().putBoolean("active_square", checked).apply();
                break;
            case KEY_MAGNIFIER:
                settings.preferences.edit().putBoolean("magnifier_enabled", checked).apply();
                break;
            case KEY_AUTO_SWITCH_COLOR:
                settings.preferences.edit().putBoolean("auto_switch_color", checked).apply();
                break;
            case KEY_GDPR:
                if (checked) {
                    // Turning consent on needs no confirmation, so the enable listener is run
                    // directly, as if its button had been pressed.
                    new SettingsEnableListener(this, position).onClick(null, 0);
                } else if (settings.isGdprAnalyticsEnabled()) {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(R.string.settings_gdpr_disable_message)
                            .setPositiveButton(R.string.confirmation_dialog_positive, new SettingsDisableListener(this, position))
                            .setNegativeButton(R.string.confirmation_dialog_negative, new SettingsEnableListener(this, position))
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, Integer key, SettingsAdapter.BaseViewHolder holder) {
        // Only the double-tap row reacts to a plain click.
        if (key == KEY_DOUBLE_TAP) {
            SingleChoiceDialog choiceDialog = new SingleChoiceDialog(this, doubleTapModeCell);
            // The listener is attached before show2, so it is in place for the first choice.
            choiceDialog.listener = new DoubleTapModeListener(this, position);
            choiceDialog.show2();
        }
    }

    @Override
    public void onSettingsAction(int position, Integer type, SettingsAdapter.BaseViewHolder holder) {
        switch (type) {
            case KEY_SUPPORT:
                WebViewActivity.start(this, HELP_URL);
                break;
            case KEY_PRIVACY:
                WebViewActivity.start(this, PRIVACY_URL);
                break;
            case KEY_USERNAME:
                // Without a loaded account the username row does nothing.
                if (account != null) {
                    new UsernameDialog(this, accountRepository, account,
                            new UsernameSaveCallback(this, position, account.getUsername())).show();
                }
                break;
            case KEY_APPEARANCE:
                // The request code lets onActivityResult pass a changed appearance on to the
                // caller.
                startActivityForResult(new Intent(this, AppearanceActivity.class), REQUEST_CODE_APPEARANCE);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case KEY_TRANSFER:
                // The transfer options come from an array resource, and the chosen index goes to
                // SettingsDialogClickListener.
                new AlertDialog.Builder(this)
                        .setItems(R.array.settings_transfer_options, new SettingsDialogClickListener(this, 0))
                        .show();
                break;
            case KEY_ADD_MEMBER:
                // No "SYNC_CONTENT" extra is set, so the scanner shows its family hint and its
                // result arrives under REQUEST_CODE_FAMILY.
                startActivityForResult(new Intent(this, QRCodeScannerActivity.class), REQUEST_CODE_FAMILY);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case KEY_LEAVE_FAMILY:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.settings_family_leave_message)
                        .setPositiveButton(R.string.confirmation_dialog_positive, new SettingsRefreshClickListener(position, this, holder))
                        .setNegativeButton(R.string.confirmation_dialog_negative, new DialogDismissListener(0))
                        .show();
                break;
            case KEY_EMAIL:
                // The login goes on the back stack. onLoginSuccess and onLoginCancelled both pop
                // it again.
                getSupportFragmentManager().beginTransaction().add(R.id.login_container, new LoginFragment())
                        .addToBackStack(null).commit();
                break;
            case KEY_DELETE_ACCOUNT:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.settings_delete_account_message)
                        .setPositiveButton(R.string.confirmation_dialog_positive, new DialogActionListener(this, 1))
                        .setNegativeButton(R.string.confirmation_dialog_negative, new DialogDismissListener(0))
                        .show();
                break;
            default:
                break;
        }
    }

    /** The login over the list signed in: the list shows its account and the login closes. */
    @Override
    public void onLoginSuccess(Account account) {
        // The field has to be set first, because updateAccountViews builds the list from it.
        this.account = account;
        updateAccountViews();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginCancelled() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLinkClicked(int key) {
        if (key == LINK_SUBSCRIPTIONS) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL));
            // Without a handling app, startActivity would throw, so the link is then silently
            // ignored.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            WebViewActivity.start(this, HELP_URL);
        }
    }

    @Override
    public void onMemberClick(int position, Account.FamilyMember member, View actionView, SettingsAdapter.BaseViewHolder holder) {
        // The row's action view and holder are cast to ImageButton and HostMemberViewHolder, so
        // only host member rows may report here.
        new AlertDialog.Builder(this)
                .setMessage(R.string.settings_family_member_remove_message)
                .setPositiveButton(R.string.settings_family_member_remove,
                        new FamilyMemberClickListener(this, (ImageButton) actionView, (SettingsAdapter.HostMemberViewHolder) holder, member, position))
                .setNegativeButton(R.string.settings_dialog_negative_cancel_button, new DialogDismissListener(0))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check comes before the data test below, because an OK result from the appearance
        // screen is passed on even when it carries no data.
        if (requestCode == REQUEST_CODE_APPEARANCE && resultCode == RESULT_OK) {
            // Passed on to the main screen, whose lists then take the new view mode.
            setResult(RESULT_OK);
        }
        // Cancelled scans and results without data stop here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String code = data.getStringExtra(QRCodeScannerActivity.EXTRA_CODE);
        if (requestCode == REQUEST_CODE) {
            // An import from a scanned code asks for confirmation first, and ImportClickListener
            // receives the code.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.sync_import_message)
                    .setPositiveButton(R.string.confirmation_dialog_positive, new ImportClickListener(this, code))
                    .setNegativeButton(R.string.confirmation_dialog_negative, new DialogDismissListener(0))
                    .show();
        } else if (requestCode == REQUEST_CODE_FAMILY) {
            Account.FamilyMember member = QrCodeItem.parse(code);
            // A code that QrCodeItem.parse cannot read shows an error and opens no dialog.
            if (member == null) {
                showErrorMessage(getString(R.string.settings_family_code_error));
                return;
            }
            // The scanned device's name is offered as the member's name.
            EditText aliasInput = (EditText) getLayoutInflater().inflate(R.layout.dialog_family_alias, null);
            // The alias field starts with the alias read from the code, and the user may change it
            // before saving.
            aliasInput.setText(member.getAccountAliasName());
            AlertDialog aliasDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_family_alias_title)
                    .setView(aliasInput)
                    .setPositiveButton(R.string.dialog_edit_username_positive_button, new AliasSaveClickListener(this, aliasInput, member))
                    .setNegativeButton(R.string.settings_dialog_negative_cancel_button, new DialogDismissListener(0))
                    .create();
            // Attached after create because the listener needs the dialog instance.
            aliasInput.setOnFocusChangeListener(new DialogFocusListener(aliasDialog));
            aliasDialog.show();
        }
    }

    /** Shows the transfer dialog; the screen stays on until it is cancelled or dismissed. */
    public final void showSyncDialog(DialogInterface.OnClickListener cancelListener) {
        // The screen is kept on for the length of the transfer. The dismiss listener clears the
        // flag, and it also runs after a cancel, because a cancelled dialog is dismissed too.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_transferring_pictures)
                .setMessage(R.string.sync_status_preparing)
                .setNegativeButton(R.string.settings_dialog_negative_cancel_button, cancelListener)
                .create();
        // Back or an outside tap goes to SettingsCancelListener, while the Cancel button runs the
        // caller's listener.
        dialog.setOnCancelListener(new SettingsCancelListener(this));
        dialog.setOnDismissListener(dialogInterface -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        dialog.show();
    }

    /** showSyncStatus under the name the import status step calls it by. */
    public final void setSyncStatus(String status) {
        showSyncStatus(status);
    }

    public final void showImportProgress(DialogInterface.OnClickListener cancelListener) {
        showSyncDialog(cancelListener);
    }

    public final void showError(String message) {
        showErrorMessage(message);
    }

    public final void showSyncStatus(String status) {
        // A status arriving before showSyncDialog has created the dialog is dropped.
        if (dialog != null) {
            dialog.setMessage(status);
        }
    }
}
