/*
 * Filters and maps hint streams for a BoardsListFragment. test lets hints through unless the
 * device state reports them disabled; a missing state or missing hints count as enabled. apply
 * turns a hint into its board loaded from the repository, observed on the single scheduler, and a
 * hint without a board yields an empty stream.
 */
package app.boards3;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Hints;

public final class HintsFilter implements Predicate, Function {

    public final BoardsListFragment owner;

    public HintsFilter(BoardsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean test(Object o) {
        DeviceStateModel lastSubscriptionState = owner.eventRepository.deviceState;
        return lastSubscriptionState == null || lastSubscriptionState.getHints() == null || lastSubscriptionState.getHints().isEnabled();
    }

    @Override
    public final Object apply(Object o) {
        Hints.Hint hint = (Hints.Hint) o;
        if (hint.getBoard() == null) return io.reactivex.Observable.empty();
        return owner.repository.getBoard(hint.getBoard().getId()).observeOn(Schedulers.single()).toObservable();
    }
}
