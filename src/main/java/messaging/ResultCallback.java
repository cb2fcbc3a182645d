/*
 * Routes a finished result to one of three follow-up actions chosen by kind, using three untyped
 * arguments captured at construction. Each branch casts the arguments and the result to the types
 * it expects, so the constructor's arguments must match kind: 1 and 2 select their own branches,
 * and any other value takes the family-member branch.
 */
package messaging;

import android.os.AsyncTask;

import app.sandbox.client.SandboxClient;
import app.callbacks.SettingsLoadRunnable;
import app.sandbox.boards.ContextHolder;
import app.sandbox.boards.FamilyCallback;

import java.util.ArrayList;

import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.repositories.BoardsRepository;
import app.boards.PagedResult;
import sandbox.art.sandbox.repositories.entities.Account;

public final class ResultCallback implements app.boards.ResultCallback {

    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Arguments are stored as Object and cast only in onResult, so a mismatch with kind fails
     * there with ClassCastException, not here.
     */
    public ResultCallback(Object arg, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.arg1 = arg;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    @Override
    public final void onResult(Throwable th, Object obj) {
        switch (this.kind) {
            default: {
                ContextHolder manager = (ContextHolder) this.arg1;
                Account.FamilyMember member = (Account.FamilyMember) this.arg2;
                ContextHolder.ResultCallback callback = (ContextHolder.ResultCallback) this.arg3;
                Account account = (Account) obj;
                // The request needs both no error and a non-null account; otherwise the callback
                // gets th with FALSE, and th is null when only the account was missing.
                if (th == null && account != null) {
                    // A restricted API client is built for the loaded account and the add request
                    // is enqueued without blocking; FamilyCallback receives the manager, the
                    // account and the original callback.
                    SandboxClient.getInstance(manager.context).getRestrictedApi(account)
                            .addFamilyMember(member.getAccountId(), member.getAccountAliasName())
                            .enqueue(new FamilyCallback(manager, account, callback));
                } else {
                    callback.onResult(th, Boolean.FALSE);
                }
                break;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) this.arg1;
                ArrayList arrayList = (ArrayList) this.arg2;
                SettingsActivity.Callback callback = (SettingsActivity.Callback) this.arg3;
                Account account = (Account) obj;
                // The error and account are passed to the UI thread unchanged, so
                // SettingsLoadRunnable decides how to treat th and a null account.
                settingsActivity.runOnUiThread(new SettingsLoadRunnable(settingsActivity, th, account, arrayList, callback, 0));
                break;
            }
            case 2: {
                BoardsRepository repository = (BoardsRepository) this.arg1;
                app.boards.ResultCallback resultCallback = (app.boards.ResultCallback) this.arg2;
                app.boards.ResultCallback boardsCallback = (app.boards.ResultCallback) this.arg3;
                PagedResult result = (PagedResult) obj;
                // A non-null result is passed on and its items are loaded in the background.
                if (result != null) {
                    // The first callback gets the page before board processing is started, so it
                    // never waits for that work.
                    resultCallback.onResult(null, result);
                    repository.processBoards(result.items, boardsCallback, AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A null result forwards th even when th is also null, so the callback can
                    // receive (null, null).
                    resultCallback.onResult(th, null);
                }
                break;
            }
        }
    }
}
