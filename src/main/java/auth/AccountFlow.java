package auth;

import io.reactivex.functions.Function;

import sandbox.art.sandbox.api.models.AuthTokenModel;

/**
 * The step of a login that loads the account of the token the login returned.
 */
public final class AccountFlow implements Function {
    public final LoginFragment fragment;

    public AccountFlow(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object apply(Object token) {
        return fragment.accountRepository.loadAccount(((AuthTokenModel) token).getToken());
    }
}
