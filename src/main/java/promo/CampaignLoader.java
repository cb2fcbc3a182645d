/*
 * Uses mode to serve several unrelated callbacks with one receiver and argument pair. As a
 * Function, mode 0 turns a device state into the cached subscription campaign, and mode 4 submits
 * a board's palette through the API. Every other mode loads a page of boards, from a cached list
 * or through a cursor-based request depending on the feed version. As a LiveData Observer it
 * forwards a SingleLiveEvent's value once, and as a ResultCallback it decides whether a tapped
 * board opens directly or leads to the in-app purchase screen.
 */
package promo;

import androidx.lifecycle.Observer;

import io.reactivex.internal.operators.maybe.MaybeMap;

import app.boards.CachedBoardListLoader;
import app.boards.DeviceStateRepository;
import app.boards.ListBoardsSubscriber;
import app.boards.ResultCallback;
import app.boards2.UniversalIndexPage;
import app.boards3.BoardsListFragment;
import app.viewmodel.SingleLiveEvent;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.maybe.MaybeCreate;
import io.reactivex.internal.operators.maybe.MaybeEmpty;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import app.events.MultiCallback;

import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.FeedMeta;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;

public final class CampaignLoader implements Function, ResultCallback, Observer
{
    /**
     * Selects the branch in apply(); onChanged() and onResult() ignore it and read receiver and
     * argument through their own casts.
     */
    public final int mode;
    /**
     * Its type depends on the use: a repository, a SingleLiveEvent or a BoardsListFragment. If the
     * type does not match the interface being called, the cast fails with ClassCastException.
     */
    public final Object receiver;
    public final Object argument;

    public CampaignLoader(int mode, Object receiver, Object argument)
    {
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object o)
    {
        switch (mode)
        {
            case 0:
            {
                DeviceStateRepository repository = (DeviceStateRepository) receiver;
                String tag = (String) argument;
                DeviceStateModel deviceState = (DeviceStateModel) o;
                // The campaign is read from the repository, not from the incoming device state,
                // which is only logged.
                SubsCampaign subsCampaign = repository.getSubsCampaign();
                Logger.tag(tag).e("[3] State: " + deviceState + " Campaign: " + subsCampaign);
                // Returning an empty Maybe instead of a null campaign ends the chain without an
                // error, so the downstream filters and the success consumer do not run.
                return subsCampaign == null ? MaybeEmpty.INSTANCE : Maybe.just(subsCampaign);
            }
            case 4:
            {
                BoardsRepository boardsRepository = (BoardsRepository) receiver;
                Board board = (Board) argument;
                SandboxRestrictedAPI api = (SandboxRestrictedAPI) o;
                // The board id is passed as both of the first two arguments, and the palette is
                // serialized to JSON with the repository's Gson instance.
                return api.submitPalette(board.getId(), board.getId(), boardsRepository.gson.toJson(board.getPalette()));
            }
            default:
            {
                BoardsRepository boardsRepository = (BoardsRepository) receiver;
                UniversalIndexPage page = (UniversalIndexPage) argument;
                FeedMeta meta = (FeedMeta) o;
                Maybe result;
                // Version 2 feeds read boards by page number from a cached list on the io
                // scheduler and deliver them on the main thread. Older feeds page by cursor
                // through a Maybe created from a subscriber, and no scheduler is set for them
                // here.
                if (meta.isFeedVersionV2())
                {
                    CachedBoardListLoader loader = new CachedBoardListLoader(boardsRepository, page.page, page.limit);
                    MaybeFromCallable loadedBoards = new MaybeFromCallable<>(loader);
                    MultiCallback operation = new MultiCallback(boardsRepository, 21);
                    result = new MaybeMap<>(loadedBoards, operation).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
                else
                {
                    ListBoardsSubscriber subscriber = new ListBoardsSubscriber(boardsRepository, page.cursor, page.limit);
                    result = new MaybeCreate<>(subscriber);
                }
                return result;
            }
        }
    }

    @Override
    public final void onChanged(Object value)
    {
        SingleLiveEvent event = (SingleLiveEvent) receiver;
        Observer observer = (Observer) argument;
        // Deliver a pending value only once
        if (event.dispatched.compareAndSet(true, false))
        {
            // compareAndSet reads and clears the flag in one atomic step, so if two observers
            // race, only one sees true and receives the value.
            observer.onChanged(value);
        }
    }

    @Override
    public final void onResult(Throwable error, Object result)
    {
        BoardsListFragment fragment = (BoardsListFragment) receiver;
        Board board = (Board) argument;
        Account account = (Account) result;
        // An error or a missing account ends the callback without opening anything.
        if (error != null || account == null) return;

        // Only a paid board the user has not started is gated, and only when there is no active
        // subscription. Example: a paid, unstarted board with an expired subscription goes to
        // InAppActivity unless the put-pixel trigger is set, in which case the board opens with
        // true.
        if (board.isPaid() && !account.isSubscriptionActive() && !board.getStat().isStarted())
        {
            if (fragment.eventRepository.isPutPixelTrigger())
            {
                fragment.openBoard(board, true);
            } else
            {
                InAppActivity.start(fragment, board.getId());
            }
        } else
        {
            // Free boards, started boards and boards opened by subscribers open with false.
            fragment.openBoard(board, false);
        }
    }
}
