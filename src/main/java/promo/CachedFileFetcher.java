/*
 * Pairs an API call chosen by mode with a freshness check on a timestamp. apply() maps the API to
 * a file fetch, a password recovery or a shared-board request for the stored key. test() passes
 * only timestamps more than fifteen minutes old.
 */
package promo;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import logging.Logger;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class CachedFileFetcher implements Predicate, Function
{
    public final int mode;
    public final String key;
    
    public CachedFileFetcher(String key, int mode)
    {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final Object apply(Object o) throws Exception
    {
        SandboxRestrictedAPI api = (SandboxRestrictedAPI) o;
        switch (mode)
        {
            case 0:
            {
                return api.getFile(key);
            }
            case 1:
            {
                return api.recoverPassword(key);
            }
            case 2:
            {
                return api.getSharedBoard(key);
            }
        }
        // Any mode other than 0, 1 or 2 falls back to the file fetch.
        return api.getFile(key);
    }

    @Override
    public final boolean test(Object o) throws Exception
    {
        Long createdAt = (Long) o;
        // Example: a timestamp 20 minutes old gives 1200000 ms, which is above 900000, so the
        // value passes; one 10 minutes old gives 600000 and is dropped.
        long elapsed = System.currentTimeMillis() - createdAt;
        Logger.tag(key).e("[2] Time: %s", elapsed);
        // A negative interval counts as expired
        return (elapsed < 0L ? 2147483647L : elapsed) > 900000L;
    }
}
