package mappers;

import app.bootstrap.App;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

/**
 * Merged mapper; kind picks the mapping. Kind 5 (the promo banner) maps the account to the time the
 * app was first installed (epoch milliseconds), so the banner can wait a while after the install.
 */
public final class IndexedFunction implements Function {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object account) throws Exception {
        return Maybe.just(App.getContext().getPackageManager()
                .getPackageInfo(App.getContext().getPackageName(), 0).firstInstallTime);
    }
}
