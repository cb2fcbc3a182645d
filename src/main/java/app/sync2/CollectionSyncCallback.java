/*
 * One class with two unrelated roles, chosen by which interface method is called; the three
 * untyped fields are cast differently in each. As a ResultCallback it expects a ContextHolder, a
 * family member and a callback, and it removes that member through the restricted API once an
 * account arrives. As an Action it expects a CollectionStore, a CollectionExchangeModel and a
 * BoardCollection, and it sets the collection's meta.json timestamp. Passing arguments of the
 * wrong types for the role used causes a ClassCastException.
 */
package app.sync2;

import app.boards.ResultCallback;
import app.sandbox.boards.ContextHolder;
import app.sandbox.boards.FamilyUpdateCallback;
import app.sandbox.client.SandboxClient;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.ParseException;

import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

public final class CollectionSyncCallback implements Action, ResultCallback {
  public final Object outer;
  public final Object familyMemberToDelete;
  public final Object callback1;

  public CollectionSyncCallback(Object target, Object member, Object callback) {
    this.outer = target;
    this.familyMemberToDelete = member;
    this.callback1 = callback;
  }

  @Override
  public final void onResult(Throwable t, Object result) {
    final ContextHolder outer = (ContextHolder) this.outer;
    final Account.FamilyMember familyMemberToDelete = (Account.FamilyMember) this.familyMemberToDelete;
    final ContextHolder.ResultCallback callback = (ContextHolder.ResultCallback) this.callback1;
    Account account = (Account) result;
    // With no account the caller gets the error and false, and no request is made.
    if (account != null) {
      SandboxClient.getInstance(outer.context).getRestrictedApi(account)
          .removeFamilyMember(familyMemberToDelete.getAccountId())
          .enqueue(new FamilyUpdateCallback(outer, account, callback));
    } else {
      callback.onResult(t, Boolean.FALSE);
    }
  }

  @Override
  public final void run() throws ParseException {
    final CollectionStore outer = (CollectionStore) this.outer;
    final CollectionExchangeModel model = (CollectionExchangeModel) this.familyMemberToDelete;
    final BoardCollection collection = (BoardCollection) this.callback1;
    // An unparsable updateDate throws ParseException out of run.
    final long modDate = outer.dateFormat.parse(model.updateDate).getTime();
    setMetaModified(outer, modDate, collection);
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  private void setMetaModified(CollectionStore store, long modDate, BoardCollection collection) {
    File file = new File(store.storage.collectionClient.collectionDir(collection.getId()), "meta.json");
    // A missing meta.json is skipped silently and the result of setLastModified is ignored, unlike
    // BoardTimestampTask, which fails in both cases.
    if (file.exists()) {
      file.setLastModified(modDate);
    }
  }
}
