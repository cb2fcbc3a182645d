/*
 * Shows a dialog for editing the account's username, adding a terms checkbox when the agreement
 * has not yet been accepted. show builds the views and wires UsernameTextWatcher and
 * TermsCheckListener. Both listeners call updateSubmitState, which enables the positive button
 * only for a long enough name and, where needed, a ticked checkbox. show must run before any of
 * those callbacks fire, since they use dialog, usernameInput and termsCheckbox, which only show
 * assigns.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import app.boards.AccountRepository;
import app.boards.CommonPreferences;

import app.callbacks.DialogActionListener;
import app.callbacks.DialogDismissListener;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Account;

public final class UsernameDialog {
    public final Activity activity;
    public final Account account;
    /**
     * Read once in the constructor, so a change to the preference while the dialog is open is not
     * picked up.
     */
    public final boolean agreementAccepted;
    public AlertDialog dialog;
    public View dialogView;
    public final AccountRepository helper;
    public final Listener listener;
    /**
     * Assigned only when the agreement is not accepted. updateSubmitState reads it only in that
     * case, so it is never used while null.
     */
    public AppCompatCheckBox termsCheckbox;
    public AppCompatEditText usernameInput;

    public interface Listener {
        /** Called once the entered name is stored on the account, before it is saved. */
        void onSubmit();

        void onFailure();

        void onSuccess();
    }

    public UsernameDialog(Activity activity, AccountRepository accountRepository, Account account, Listener listener) {
        this.activity = activity;
        this.account = account;
        this.listener = listener;
        this.helper = accountRepository;
        this.agreementAccepted = CommonPreferences.getInstance().preferences.getBoolean(
                "AGREEMENT_ACCEPTED", false);
    }

    public final void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.dialog_edit_username_title);
        this.dialogView = LayoutInflater.from(this.activity).inflate(
                R.layout.dialog_edit_user_name, null);
        this.usernameInput = (AppCompatEditText) this.dialogView.findViewById(R.id.user_name);
        if (this.account.getUsername() != null) {
            // The watcher is added after this setText, so prefilling does not call
            // updateSubmitState while dialog is still null.
            this.usernameInput.setText(this.account.getUsername());
            // Puts the cursor at the end of the prefilled name.
            this.usernameInput.setSelection(this.account.getUsername().length());
        }
        this.usernameInput.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(Account.MAX_USERNAME_LENGTH)});
        this.usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
        if (!this.agreementAccepted) {
            String string = this.activity.getString(R.string.terms_of_service_clickable_text);
            String string2 = this.activity.getString(R.string.terms_of_service_text, string);
            SpannableString spannableString = new SpannableString(string2);
            TermsLinkSpan termsLinkSpan = new TermsLinkSpan(this);
            // If the formatted text does not contain the clickable phrase, indexOf returns -1 and
            // the text is shown without a link.
            int indexOf = string2.indexOf(string);
            if (indexOf != -1) {
                spannableString.setSpan(termsLinkSpan, indexOf,
                                        string.length() + indexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            this.termsCheckbox = (AppCompatCheckBox) this.dialogView.findViewById(
                    R.id.terms_checkbox);
            this.termsCheckbox.setOnCheckedChangeListener(new TermsCheckListener(this));
            TextView textView = (TextView) this.dialogView.findViewById(R.id.terms_text);
            textView.setText(spannableString);
            // LinkMovementMethod passes taps on the TextView to TermsLinkSpan; without it the span
            // is not clickable.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(this.activity.getResources().getColor(R.color.dialog_link));
            this.dialogView.findViewById(R.id.terms_wrapper).setVisibility(View.VISIBLE);
        }
        builder.setView(this.dialogView);
        builder.setPositiveButton(R.string.dialog_edit_username_positive_button,
                new DialogActionListener(this, 2));
        builder.setNegativeButton(R.string.settings_dialog_negative_cancel_button,
                new DialogDismissListener(1));
        this.dialog = builder.create();
        // Resizes the window for the keyboard and asks for the keyboard to open with the dialog.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.dialog.show();
        // Buttons exist only after show(), so this check must follow it. It disables submit for a
        // missing or short stored name, or an agreement not yet accepted.
        if (this.account.getUsername() == null ||
            this.account.getUsername().length() < Account.MIN_USERNAME_LENGTH ||
            !this.agreementAccepted) {
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    public final void updateSubmitState() {
        // Only spaces are removed before counting, so " ab " counts as 2 characters while tabs
        // still count.
        if (this.usernameInput.getText().toString().replace(" ", "").length() >=
            Account.MIN_USERNAME_LENGTH) {
            // Button -1 is DialogInterface.BUTTON_POSITIVE. With the agreement already accepted,
            // the name length alone decides; otherwise the checkbox must also be ticked.
            if (this.agreementAccepted) {
                this.dialog.getButton(-1).setEnabled(true);
            } else if (this.termsCheckbox.isChecked()) {
                this.dialog.getButton(-1).setEnabled(true);
            } else {
                this.dialog.getButton(-1).setEnabled(false);
            }
        } else {
            this.dialog.getButton(-1).setEnabled(false);
        }
    }
}
