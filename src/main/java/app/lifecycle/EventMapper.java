package app.lifecycle;

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;

/** The lifecycle event that ends a scope: AutoDispose's function under the name its implementers give it. */
public interface EventMapper extends CorrespondingEventsFunction {
}
