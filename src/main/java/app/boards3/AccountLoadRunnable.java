/*
 * Passes the result of an account load to a RecordFragment when run. If the fragment is no longer
 * added, nothing happens. If loading succeeded, it stores the account and calls onAccountLoaded
 * with the name. If it failed, it shows the default error text.
 */
package app.boards3;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Account;

public final class AccountLoadRunnable implements Runnable {

  public final RecordFragment fragment;
  public final Throwable error;
  public final Account account;
  public final String name;

  public AccountLoadRunnable(String name, Throwable error, RecordFragment fragment, Account account) {
    this.fragment = fragment;
    this.error = error;
    this.account = account;
    this.name = name;
  }

  @Override
  public void run() {
    if (fragment.isAdded()) {
      if (error == null) {
        fragment.account = account;
        fragment.onAccountLoaded(name);
      } else {
        fragment.showError(fragment.getResources().getString(R.string.default_error_text));
      }
    }
  }
}
