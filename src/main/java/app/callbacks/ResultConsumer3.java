/*
 * Consumer whose kind decides what happens to an emitted value: kinds 0, 2, 3 and 5 log it as a
 * Throwable, kind 4 stores an Account on the shared client's session, and kind 1 or any other kind
 * ignores it.
 */
package app.callbacks;

import io.reactivex.functions.Consumer;

import app.bootstrap.App;
import app.logging.Logger2;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.repositories.entities.Account;

public final class ResultConsumer3 implements Consumer {
    public final int kind;

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                Logger2.logError((Throwable) o);
                return;
            case 1:
                return;
            case 2:
                Logger2.logError((Throwable) o);
                return;
            case 3:
                Logger2.logError((Throwable) o);
                return;
            case 4: {
                Account account = (Account) o;
                SandboxClient client = SandboxClient.getInstance(App.getContext());
                // The session is read and updated while holding the client's monitor; when no
                // session exists, the account is dropped.
                synchronized (client) {
                    SandboxClient.AuthHeaderInterceptor state = client.session;
                    if (state != null) {
                        state.account = account;
                    }
                }
                return;
            }
            case 5:
                Logger2.logError((Throwable) o);
                return;
            default:
        }
    }

    public ResultConsumer3(int i) {
        kind = i;
    }
}
