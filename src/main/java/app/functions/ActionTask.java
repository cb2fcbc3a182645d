package app.functions;

import io.reactivex.functions.Function;

/** A mapping step: RxJava's Function under the name its implementers give it. */
public interface ActionTask extends Function {
}
