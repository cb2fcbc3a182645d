package app.completable;

/** {@link CompletableEmpty} under the name these callers give it. */
public final class EmptyCompletable {

    public static final CompletableEmpty INSTANCE = CompletableEmpty.INSTANCE;

    private EmptyCompletable() {
    }
}
