/*
 * Pairs an Android Context with the account repository that account callbacks use for saving, and
 * defines the result callback they report to.
 */
package app.sandbox.boards;

import android.content.Context;

import app.boards.AccountRepository;

public final class ContextHolder
{
    public Context context;
    public AccountRepository service;

    public ContextHolder(final Context context, final AccountRepository service) {
        this.context = context;
        this.service = service;
    }

    public interface ResultCallback<R>
    {
        void onResult(Throwable e, Object data);
    }
}
