/*
 * Saves one record through RecordStore on an AsyncTask background thread and reports the outcome
 * to a callback.
 */
package app.boards;

import android.os.AsyncTask;

import app.core.TaskDispatcher;
import app.logging.Logger2.LogSink;
import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Record;

public final class SaveRecordTask extends AsyncTask {
    public final RecordStore recordsStore;
    public final Record record;
    public final ResultCallback callback;

    public SaveRecordTask(RecordStore recordsStore, Record record, TaskDispatcher callback) {
        this.recordsStore = recordsStore;
        this.record = record;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
            try {
                RecordStore.saveRecord(recordsStore, record);
                // The callback runs on the background thread, not the main thread. Both paths pass
                // the record, and the error is null only on success.
                callback.onResult(null, record);
            } catch (RecordsRepositoryException e) {
                LogSink.instance.error("Can't save record", new Object[]{e});
                callback.onResult(e, record);
            }
        // Nothing is handed to onPostExecute; the callback is the only output.
        return null;
    }
}
