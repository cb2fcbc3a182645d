package app.functions;

import io.reactivex.functions.Action;

/** A step that runs: RxJava's Action under the name its implementers give it. */
public interface SimpleAction extends Action {
}
