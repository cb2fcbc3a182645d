package app.pairing;

import android.util.Pair;

import io.reactivex.functions.BiFunction;

/** Zips two loaded values into one pair, the first value first. */
public final class PairCombiner implements BiFunction<Object, Object, Pair<Object, Object>> {
    public final int kind;

    public PairCombiner(int kind) {
        this.kind = kind;
    }

    @Override
    public Pair<Object, Object> apply(Object first, Object second) {
        return new Pair<>(first, second);
    }
}
