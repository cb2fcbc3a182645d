package app.mapping;

import android.util.Pair;

import io.reactivex.functions.Function;

/** Puts a loaded value in a pair with no second value, as {@link app.pairing.PairCombiner} shapes two. */
public final class PairMapper implements Function<Object, Pair<Object, Object>> {
    public final int kind;

    public PairMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Pair<Object, Object> apply(Object value) {
        return new Pair<>(value, null);
    }
}
