/*
 * Interface for handing a transport event, with its context and callback, off for scheduling.
 */
package app.transport;

import app.core.CallbackAdapter;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface EventSink {

    void dispatch(
            CallbackAdapter callbackAdapter, EventInternal payload, TransportContext event);
}
