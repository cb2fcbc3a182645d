package app.functions;

import io.reactivex.functions.BiConsumer;

/** A consumer of two values: RxJava's BiConsumer under the name its implementers give it. */
public interface BiConsumerCallback extends BiConsumer {
}
