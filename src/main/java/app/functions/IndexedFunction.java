package app.functions;

import android.content.Context;
import android.content.pm.PackageManager;

import app.bootstrap.App;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;

/**
 * Kind 5 (the promo banner's time step): whatever comes in, the time the app was first installed,
 * so the banner waits until the app has been on the device for a while. Empty when the package
 * manager cannot tell.
 */
public final class IndexedFunction implements Function {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        Context context = App.getContext();
        try {
            return Maybe.just(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return Maybe.empty();
        }
    }
}
