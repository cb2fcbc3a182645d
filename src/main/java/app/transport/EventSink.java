package app.transport;

import app.core.CallbackAdapter;
import app.runtime.EventModel;
import app.runtime.EventRecord;

public interface EventSink {

    /**
     * Hands an event for a backend over to be processed, along with a callback.
     */
    void dispatch(
            CallbackAdapter callbackAdapter, EventRecord payload, EventModel event);
}
