/*
 * Drives the settings screen under Robolectric against a StandInBackend that is created before
 * each test and stopped after it. Most tests open SettingsActivity and wait for its adapter. They
 * reach a row through the adapter position of its key, click the row or a view inside it, and
 * answer the dialog it shows. Results are read back from shared preferences, the saved account,
 * toasts, started intents or the server's event log. Outcomes that arrive later are polled with
 * await instead of being asserted at once. Rows are always fetched through row(), which scrolls
 * the list and idles the main looper first.
 */
package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static sandbox.art.sandbox.StandInBackend.await;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.boards.AppServices;
import app.sandbox.boards.GdprSettings;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Account;
import settings.AccountMemberItem;
import settings.QrCodeItem;

/** The settings list against the stand-in server: its rows, their dialogs and handlers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * A new instance is made for each test and stopped after it, so no test sees server state left
     * by another.
     */
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The adapter can still be null when setup() returns, so this waits for it. Callers look up
     * keys in the adapter right away and would otherwise hit a null.
     */
    private static SettingsActivity openSettings() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        await(() -> activity.adapter != null);
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so the
     * list scrolls first. Idling the main looper lets the scroll and the layout actually run. A
     * rebind can swap the row's view, so callers call this again after a change instead of keeping
     * the old view.
     */
    private static View row(SettingsActivity activity, int position) {
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast expects the AppCompat AlertDialog; if the latest dialog is of another class, the
     * cast throws ClassCastException.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsButtonOfTheMainScreenOpensTheList() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Robolectric only records the started intent. The settings activity is then built from
        // that same intent, so it runs with whatever extras the main screen put in.
        main.findViewById(R.id.settings_button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        await(() -> activity.adapter != null);
        // indexOfKey gives a negative value for a key that is missing, so a result of zero or more
        // means the row is present.
        assertTrue(activity.adapter.indexOfKey(SettingsActivity.KEY_USERNAME) >= 0);
        assertTrue(activity.adapter.indexOfKey(SettingsActivity.KEY_TRANSFER) >= 0);
    }

    @Test
    public void doubleTapModeChosenIsStoredAndShown() throws Exception {
        SettingsActivity activity = openSettings();
        int position = activity.adapter.indexOfKey(SettingsActivity.KEY_DOUBLE_TAP);

        row(activity, position).performClick();
        // Picks the first entry of the list dialog with no item view; the stored value checked
        // below is that index, 0.
        latestDialog().getListView().performItemClick(null, 0, 0);

        // The default of -1 makes a missing key fail the check, since only a stored 0 passes.
        assertEquals(0, activity.settings.preferences.getInt("double_tap_mode", -1));
        // The row is fetched again, so the description read here is the one bound after the
        // choice.
        TextView description = row(activity, position).findViewById(R.id.settings_action_list_description);
        assertEquals(activity.getResources().getStringArray(R.array.settings_double_tap_options)[0],
                description.getText().toString());
    }

    @Test
    public void usernameTooShortCannotBeSubmittedAndTooLongIsCut() throws Exception {
        SettingsActivity activity = openSettings();
        row(activity, activity.adapter.indexOfKey(SettingsActivity.KEY_USERNAME)).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.user_name);
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).setChecked(true);

        // The terms box is already ticked, so only the name decides whether submit is enabled. "a
        // b" and "abc" both have three characters and differ only in the space, so the rejection
        // of "a b" is not just a length check.
        input.setText("a b");
        assertFalse(submit.isEnabled());
        input.setText("abc");
        assertTrue(submit.isEnabled());
        input.setText("a name far longer than twenty letters");
        // An overlong name is cut to Account.MAX_USERNAME_LENGTH in the field itself instead of
        // being refused; the text typed is longer than that limit.
        assertEquals(Account.MAX_USERNAME_LENGTH, input.length());
    }

    @Test
    public void usernameAcceptedByTheBackendIsSavedAndShown() throws Exception {
        SettingsActivity activity = openSettings();
        int position = activity.adapter.indexOfKey(SettingsActivity.KEY_USERNAME);
        row(activity, position).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("Painter");
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).setChecked(true);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the button closes the dialog at once; the name is saved once the backend answered
        await(() -> activity.accountRepository.getSavedAccount().hasProperty(Account.Property.USERNAME_IS_SET));

        // The saved account is read again from the repository, not from the dialog, so these
        // checks cover what was stored.
        Account saved = activity.accountRepository.getSavedAccount();
        assertEquals("Painter", saved.getUsername());
        assertTrue(saved.hasProperty(Account.Property.USERNAME_IS_SET));
        // The title is read from the row after the save, so it shows that the list took the new
        // name.
        TextView title = row(activity, position).findViewById(R.id.settings_action_cell_title);
        assertEquals("Painter", title.getText().toString());
    }

    @Test
    public void magnifierSwitchedOffStaysOffWhenItsRowIsBoundAgain() throws Exception {
        SettingsActivity activity = openSettings();
        int position = activity.adapter.indexOfKey(SettingsActivity.KEY_MAGNIFIER);
        // The switch inside the row is clicked, not the row. The default of true makes a missing
        // key count as on, so reading false proves a value was written.
        row(activity, position).findViewById(R.id.switcher).performClick();
        assertFalse(activity.settings.preferences.getBoolean("magnifier_enabled", true));

        // notifyItemChanged forces the row to bind again. A bind that set the switch from a stale
        // value would report a change and turn the stored preference back on, and the two checks
        // below guard against that.
        activity.adapter.notifyItemChanged(position);
        SwitchCompat magnifier = row(activity, position).findViewById(R.id.switcher);

        assertFalse(activity.settings.preferences.getBoolean("magnifier_enabled", true));
        assertFalse(magnifier.isChecked());
    }

    private static void becomeFamilyHost() throws Exception {
        // Subscribes the saved account with one member, "member-1". Each family test therefore
        // starts from one member row and expects to end there.
        StandInBackend.subscribeSavedAccount(new Account.FamilyMember("member-1", "Tablet"));
    }

    /**
     * Counts AccountMemberItem entries in the adapter's items, not views, so rows that are off
     * screen count too.
     */
    private static int memberRows(SettingsActivity activity) {
        int count = 0;
        for (Object item : activity.adapter.items) {
            count += item instanceof AccountMemberItem ? 1 : 0;
        }
        return count;
    }

    @Test
    public void familyMemberAddedFromItsCodeIsRefusedWithoutSubscriptionOnTheBackend() throws Exception {
        becomeFamilyHost();
        SettingsActivity activity = openSettings();
        row(activity, activity.adapter.indexOfKey(SettingsActivity.KEY_ADD_MEMBER)).performClick();
        // getNextStartedActivityForResult keeps the request, so receiveResult below can route the
        // scanner's reply back to the settings activity.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The code is built from a FamilyMember the way a member device shows its QR content, so
        // the activity parses what a real scan would give it.
        String code = new QrCodeItem(new Account.FamilyMember("member-2", "Phone")).getContent();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(QRCodeScannerActivity.EXTRA_CODE, code));
        AlertDialog aliasDialog = latestDialog();
        // The alias dialog is confirmed without typing anything into it.
        aliasDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast is matched against literal text, not a string resource, and the member count
        // stays at the one member set up before.
        await(() -> "no active subscription".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, memberRows(activity));
    }

    @Test
    public void familyMemberRemovalRefusedByTheBackendKeepsTheMember() throws Exception {
        becomeFamilyHost();
        SettingsActivity activity = openSettings();
        // The loop keeps the index of the last AccountMemberItem. With a single member, that is
        // its row. If no member were present, -1 would remain and row() would fail on the null
        // holder.
        int position = -1;
        for (int i = 0; i < activity.adapter.items.size(); i++) {
            position = activity.adapter.items.get(i) instanceof AccountMemberItem ? i : position;
        }
        row(activity, position).findViewById(R.id.family_member_remove_button).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Unlike the add test, a refused removal is expected to show the app's generic error text.
        String error = activity.getString(R.string.default_error_text);
        await(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, memberRows(activity));
    }

    @Test
    public void consentSwitchedOffIsStoredAndTheBackendDeletesTheAnalyticsThenOnAgain() throws Exception {
        // The device state from the server asks for consent, so the list shows its switch.
        AppServices.getCacheStore(RuntimeEnvironment.getApplication()).deviceState =
                new Gson().fromJson("{\"features\":{\"gdpr\":{\"enabled\":true}}}", DeviceStateModel.class);
        SettingsActivity activity = openSettings();
        // The switch starts checked: consent counts as given while the feature is on and nothing
        // has been stored.
        SwitchCompat consent = row(activity, activity.adapter.indexOfKey(SettingsActivity.KEY_GDPR)).findViewById(R.id.switcher);
        assertTrue(consent.isChecked());

        consent.performClick();
        // Switching off asks for confirmation first; the positive button agrees.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The events list is read while holding its own lock, because the server can append to it
        // from its own thread. The wait ends once any request to account/analytics has been
        // logged.
        await(() -> {
            synchronized (backend.server.events) {
                return backend.server.events.stream().anyMatch(event -> "account/analytics".equals(event.get("path")));
            }
        });
        // The preference and the switch both show the withdrawal after the backend request has
        // gone out.
        assertFalse(activity.settings.isGdprAnalyticsEnabled());
        assertFalse(consent.isChecked());
        // Install tracking stops with the consent.
        assertTrue(AppsFlyerLib.getInstance().isTrackingStopped());

        // Switched on again: stored at once, with no question, and tracking goes on.
        consent.performClick();
        // No dialog is answered here, and no await is used: switching consent back on changes the
        // setting and tracking before performClick returns.
        assertTrue(activity.settings.isGdprAnalyticsEnabled());
        assertFalse(AppsFlyerLib.getInstance().isTrackingStopped());
    }

    @Test
    public void firstStartAsksForConsentAndAcceptedOpensTheFirstStartBoard() throws Exception {
        // Here the features are added to the device state the server returns, instead of being
        // written into the cache as in the consent test. They therefore reach the app through the
        // splash screen's start-up path.
        backend.server.deviceState.add("features", JsonParser.parseString(
                "{\"gdpr\":{\"enabled\":true},\"firstStartColoringOpen\":{\"enabled\":true,\"boardId\":\"" + TREE + "\"}}"));
        SplashV31Activity splash = Robolectric.buildActivity(SplashV31Activity.class).setup().get();
        // Idling runs the splash screen's posted work until it starts the main screen; that
        // started intent is then used to build MainScreenActivity.
        shadowOf(Looper.getMainLooper()).idle();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        // Waits until the latest dialog is an AlertDialog and is showing; the consent question
        // appears only after the main screen has started.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // No board opens while the consent question is still waiting for an answer.
        assertEquals(null, main.getOpenedBoardId());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new GdprSettings reads the preferences the app wrote. The alert flag off means the
        // question is not asked again, and the analytics flag on records the consent. Each default
        // is the opposite of the expected value, so a missing key fails.
        GdprSettings consent = new GdprSettings(main);
        assertFalse(consent.preferences.getBoolean("gdpr_alert_enabled", true));
        assertTrue(consent.preferences.getBoolean("gdpr_analytics_enabled", false));
        await(() -> TREE.equals(main.getOpenedBoardId()));
    }

    @Test
    public void helpRowOpensTheHelpPageWhoseMailLinkWritesToSupport() throws Exception {
        SettingsActivity activity = openSettings();
        row(activity, activity.adapter.indexOfKey(SettingsActivity.KEY_SUPPORT)).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // The page loads exactly SettingsActivity.HELP_URL, as read from the shadow WebView.
        assertEquals(SettingsActivity.HELP_URL, shadowOf(webView).getLastLoadedUrl());

        // The page's contact link: a mail to support that names the account.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com?subject=Help");
        // Passing a mailto link to the page's WebViewClient makes the page start a send intent
        // instead of loading the link.
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The account is named by its id; its session bearer stays out of the mail.
        Account account = activity.accountRepository.getSavedAccount();
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The id is looked for in Base64 with flag 0 (DEFAULT), the form in which the mail body
        // carries it. The bearer is checked in the same encoding, so its absence shows it was not
        // added the way the id was.
        assertTrue(body.contains(Base64.encodeToString(account.getId().getBytes(StandardCharsets.UTF_8), 0)));
        assertFalse(body.contains(Base64.encodeToString(account.getBearer().getBytes(StandardCharsets.UTF_8), 0)));
    }
}
