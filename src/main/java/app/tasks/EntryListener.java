package app.tasks;

import entries.EventModel;

public interface EntryListener {
   /**
    * TaskCallback.execute passes code 1 for every event.
    */
   void onItemProcessed(EventModel event, int code);

   void onItemUpdated(EventModel event, int code, boolean flag);
}
