/*
 * Holds one id used both as a log tag and as the argument to a collection deletion. apply() issues
 * that deletion on the API passed in, and test() lets an account through only when its
 * subscription is not active.
 */
package promo;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import logging.Logger;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.Account;

public final class DeleteCollectionOperator implements Predicate, Function
{
    public final String collectionId;

    public DeleteCollectionOperator(String collectionId)
    {
        this.collectionId = collectionId;
    }

    @Override
    public final Object apply(Object o) throws Exception
    {
        return ((SandboxRestrictedAPI) o).deleteCollection(collectionId);
    }

    @Override
    public final boolean test(Object o) throws Exception
    {
        Account account = (Account) o;
        Logger.tag(collectionId).e("[1] Account: %s", account.isSubscriptionActive());
        // In PromoBannerController.load() this filter drops subscribers, so the promo chain
        // continues only for accounts without an active subscription.
        return !account.isSubscriptionActive();
    }
}
