package app.functions;

import io.reactivex.functions.Predicate;

/** A test of one value: RxJava's Predicate under the name its implementers give it. */
public interface FilterCallback extends Predicate {
}
