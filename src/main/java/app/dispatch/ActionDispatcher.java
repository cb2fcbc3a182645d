/*
 * Holds one int kind chosen at construction and implements several RxJava, task and event-store
 * callback interfaces, so one instance can be passed wherever any of them is expected. Only the
 * one-argument apply branches on kind; every other callback behaves the same whatever kind is.
 */
package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.boards.ResultCallback;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;



import java.util.List;


import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.Account;

import te.MessageEntity;
import io.reactivex.functions.Function;
import app.events.EventStore2;

/**
 * Stateless callbacks, selected by kind.
 */
public final class ActionDispatcher implements EventStore2.EventListener, Continuation, Function, io.reactivex.functions.Action, ResultCallback, io.reactivex.functions.Predicate, io.reactivex.functions.BiFunction, io.reactivex.functions.Consumer {

    public final int kind;

    public ActionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing to do.
    }

    @Override
    public void accept(Object value) {
        // Nothing to do.
    }

    @Override
    public void onResult(Throwable error, Object result) {
        // Only the cast happens, so a non-null result that is not an Account throws
        // ClassCastException; the error argument is not read.
        Account received = (Account) result;
    }

    @Override
    public Object apply(Object value) {
        // Kind 1 reads transport contexts, 2 maps a cursor to whether it has rows, 5 and 9 pass
        // the value through, 10 yields the empty Maybe, and any other kind asks the restricted API
        // for hints.
        switch (kind) {
            case 1: {
                SQLiteDatabase db = (SQLiteDatabase) value;
                // DISTINCT with the join keeps each context once even when several events point at
                // it; the query takes no parameters, so the argument array is empty.
                String sql = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id";
                return (List) EventStore2.readCursor(db.rawQuery(sql, new String[] {  }), new app.core.ActionAdapter(1));
            }
            case 2: {
                Cursor cursor = (Cursor) value;
                return cursor.getCount() > 0;
            }
            case 5: {
                Object received = value;
                return received;
            }
            case 9:
                return (List) value;
            case 10:
                return io.reactivex.internal.operators.maybe.MaybeEmpty.INSTANCE;
            default:
                return ((SandboxRestrictedAPI) value).getHints();
        }
    }

    @Override
    public Object apply(Object first, Object second) {
        // Returns the first argument and ignores the second; a first argument of another type
        // throws ClassCastException.
        MessageEntity event = (MessageEntity) first;
        return event;
    }

    @Override
    public boolean test(Object value) {
        // Unboxing a null value throws NullPointerException, so the predicate needs a non-null
        // Boolean.
        Boolean flag = (Boolean) value;
        return flag;
    }

    @Override
    public Object then(Task task) {
        // The task is never read; the boxed 403 is returned whatever its outcome.
        return 403;
    }
}
