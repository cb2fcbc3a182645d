/*
 * As an RxJava Function, receives a Long timestamp and, for each String in names, inserts a
 * ContentEntity with that name, the stored type and the timestamp unless eventDao.findBySource
 * already returns a row; it then returns CompletableEmpty.INSTANCE.
 */
package userevent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableEmpty;

import te.ContentEntity;

public final class InsertMissingCallable implements Function {

    public final SandboxRepository repository;
    public final List names;
    public final int type;

    public InsertMissingCallable(SandboxRepository repository, ArrayList names, int type) {
        this.repository = repository;
        this.names = names;
        this.type = type;
    }

    public Object apply(Object timestamp) {
        // Input must be a Long, or this cast throws ClassCastException.
        Long ts = (Long)timestamp;
        // Insert an entry for every name that is not stored yet
        for (String name : (List<String>) this.names) {
            if (repository.eventDao.findBySource(name, this.type, ts) == null) {
                repository.eventDao.insert(new ContentEntity(name, this.type, ts));
            }
        }
        return CompletableEmpty.INSTANCE;
    }
}
