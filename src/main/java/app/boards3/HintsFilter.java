package app.boards3;

import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Hints;

/**
 * Hints pass while no device state or hints setting is known; only an explicit disabled setting
 * filters them out.
 */
public final class HintsFilter implements da.f_2, da.e {

    public final BoardListFragment owner;

    public HintsFilter(BoardListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean test(Object o) {
        DeviceStateModel lastSubscriptionState = owner.eventRepository.lastSubscriptionState;
        return lastSubscriptionState == null || lastSubscriptionState.getHints() == null || lastSubscriptionState.getHints().isEnabled();
    }

    @Override
    public final Object apply(Object o) {
        Hints.Hint hint = (Hints.Hint) o;
        return owner.repository.getBoard(hint.getBoard().getId()).g(ta.a_2.a).k();
    }
}
