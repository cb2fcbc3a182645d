/*
 * Receives per-context notifications carrying an integer code; updates also carry a boolean flag.
 */
package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;

public interface EntryListener {
   void onItemProcessed(TransportContext event, int code);

   void onItemUpdated(TransportContext event, int code, boolean flag);
}
