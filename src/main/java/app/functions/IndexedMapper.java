package app.functions;

import io.reactivex.functions.Function;

/**
 * The identity step that flattens a list into its items (flatMapIterable): kind 4 for the
 * exported content ids, kind 10 for a preset's files to download.
 */
public final class IndexedMapper implements Function {
    public final int kind;

    public IndexedMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        return value;
    }
}
