package app.core;

import app.logging.Logger2;
import io.reactivex.Completable;
import io.reactivex.functions.Function;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * What a failed load or import goes on with. Kind 5 fetches the board from the repository (which
 * asks the backend when it has no copy); any other kind logs the error and lets the step complete,
 * so one bad file does not end an import.
 */
public final class FallbackFunction implements Function {
    public final int kind;
    public final Object first;
    public final Object second;

    public FallbackFunction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public FallbackFunction(int kind) {
        this(kind, null, null);
    }

    @Override
    public Object apply(Object error) {
        if (kind == 5) {
            return ((BoardsRepository) first).getBoard((String) second);
        }
        Logger2.log((Throwable) error);
        return Completable.complete();
    }
}
