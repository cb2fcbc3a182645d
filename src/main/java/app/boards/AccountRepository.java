/*
 * Keeps the signed-in Account as Gson JSON under one key in a SharedPreferences file and updates
 * it from the sandbox API. requestAccount answers from the stored copy when there is one and then
 * refreshes it in the background. Otherwise it asks the open API for a token, and
 * AccountTokenCallback saves a new account with that bearer and refreshes it. A refresh with a
 * body merges the server model into the account and writes it back through saveAccount, so every
 * path reads and writes the same prefs entry. loadAccount and fetchAuthToken run on the io
 * scheduler and deliver on the main thread.
 */
package app.boards;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.internal.operators.single.SingleObserveOn;

import app.adapters.BackgroundCallable;
import app.dialog.BackgroundTask;
import app.events.DispatchAdapter;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.api.models.AccountModel;
import sandbox.art.sandbox.repositories.AccountRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AccountRepository {

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Only fields with Gson's Expose annotation are written or read, so other Account fields do
     * not survive a save and load.
     */
    public final Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();

    public AccountRepository(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("Account", 0);
    }

    /**
     * Fetches the account through the restricted API authorized by this same account and merges
     * the body into that object before saving it. The callback may be null, as it is for
     * requestAccount's background refresh.
     */
    public final void refreshAccount(Account account, ResultCallback<Account> callback) {
      SandboxClient.getInstance(context).getRestrictedApi(account).getAccount().enqueue(new Callback<AccountModel>() {

        @Override
        public void onResponse(Call<AccountModel> caller, Response<AccountModel> response) {
          AccountModel model = response.body();
          if (model != null) {
            account.applyModel(model);
            saveAccount(account);

            if (callback != null) {
              callback.onResult(null, account);
            }
          } else if (callback != null) {
            // An empty body leaves the account unmerged and unsaved but still hands it back along
            // with the error.
            callback.onResult(
                new AccountRepositoryException("Body of account is empty"),
                account
            );
          }
        }

        @Override
        public void onFailure(Call<AccountModel> caller, Throwable t) {
          if (callback != null) {
            // Failures also pass the unchanged account, so callers have to check the throwable
            // rather than the result.
            callback.onResult(t, account);
          }
        }
      });
    }

    /**
     * Nothing runs until subscription; BackgroundCallable kind 3 then runs on the io scheduler
     * with the action, and its result arrives on the main thread.
     */
    public final SingleObserveOn loadAccount(String action) {
        return (SingleObserveOn) (new SingleFromCallable<>(
            new BackgroundCallable(3, this, action)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * DispatchAdapter action 14 runs on the io scheduler when the Completable is subscribed, and
     * the source is passed through h0_2.a.
     */
    public final Completable syncAccount() {
        return androidx.appcompat.widget.h0_2.a(new CompletableFromAction(
            new DispatchAdapter(this, 14)
        ).subscribeOn(Schedulers.io()));
    }

    /**
     * With a stored account the callback is answered at once on the calling thread, and the
     * follow-up refresh only updates prefs, not this caller. With no stored account the callback
     * is answered after the token request and the refresh that follows it.
     */
    public final void requestAccount(ResultCallback<Account> callback) {
        Account savedAccount = getSavedAccount();
        if (savedAccount != null) {
            callback.onResult(null, savedAccount);
            refreshAccount(savedAccount, null);
        } else {
            SandboxClient.getInstance(context).getOpenApi().requestAuthToken().enqueue(
                    new AccountTokenCallback(this, callback)
            );
        }
    }

    public final SingleObserveOn fetchAuthToken() {
        BackgroundTask task = new BackgroundTask(this, 2);
        return (SingleObserveOn) new SingleFromCallable<>(task)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps the bearer token of a sign-in (on a new account when none is saved yet) and emits the
     * saved account; the work runs on subscription.
     */
    public final Single<Account> signIn(String token) {
        // No scheduler is set here, so the prefs read and write run on the subscribing thread.
        return Single.fromCallable(new BoardTask(this, token, 0));
    }

    public final void saveAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();
        // The whole account replaces the previous copy under the single key "json".
        editor.putString("json", gson.toJson(account));
        // apply() returns before the write reaches disk, so a failed write is not reported here.
        editor.apply();
    }

    public final Account getSavedAccount() {
        String json = prefs.getString("json", "");
        // Callers such as requestAccount and BoardTask treat a null result as no stored account.
        return gson.fromJson(json, Account.class);
    }

    /** The same as getSavedAccount. */
    public final Account getAccount() {
        return getSavedAccount();
    }
}
