package auth;

import io.reactivex.functions.Action;

import app.boards.ResultCallback;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Two login-screen callbacks: the loaded account fills in its email when the field is still
 * empty, and the end of a login attempt clears the flag of that attempt.
 */
public final class PicassoHolder implements ResultCallback<Account>, Action {
    public final LoginFragment fragment;

    public PicassoHolder(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Throwable error, Object result) {
        Account account = (Account) result;
        // The view may be gone by the time the account arrives.
        if (account != null && account.getEmail() != null && fragment.binding != null
                && fragment.binding.emailInput.getText().length() == 0) {
            fragment.binding.emailInput.setText(account.getEmail());
        }
    }

    @Override
    public void run() {
        fragment.busy = false;
    }
}
