/*
 * Holds two captured objects and a kind; only onResult branches on kind, while execute, apply and
 * run each serve one use. execute reports dropped log events to metrics, and apply installs a
 * fresh account on the client session before chaining a repository task. onResult either finishes
 * a board update or starts leaving a family plan. run applies or defers a coloring preset.
 */
package app.tasks;

import app.animation.fragments.BaseGameFragment;
import app.boards.AccountRepository;
import app.boards.ResultCallback;
import app.bootstrap.TrackerHolder;
import app.sandbox.boards.ContextHolder;
import app.sandbox.boards.SubscriptionDeactivateCallback;
import app.sandbox.client.SandboxClient;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Map;
import java.util.Set;

import sandbox.art.sandbox.events.BoardChangedEvent;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;

public final class CompositeCallback implements SynchronizationGuard.CriticalSection, Function,
        Action, ResultCallback {
    public final Object first;
    public final Object second;
    public final int kind;

    public CompositeCallback(int kind, Object ctx, Object payload) {
        this.kind = kind;
        this.first = ctx;
        this.second = payload;
    }

    /**
     * Records one dropped-event entry per map entry, with the key as log source and the value as
     * count, all under reason INVALID_PAYLOD; an empty map records nothing, and null is returned
     * because the critical section has no result.
     */
    @Override
    public final Object execute() {
        TaskOwner a = (TaskOwner) first;
        Map m = (Map) second;
        for (Map.Entry<String, Integer> entry :
                (Set<Map.Entry<String, Integer>>) m.entrySet()) {
            a.metricsStore.recordLogEventDropped(entry.getValue(), LogEventDropped.Reason.INVALID_PAYLOD, entry.getKey());
        }
        return null;
    }

    @Override
    public final Object apply(Object data) {
        SandboxClient c = (SandboxClient) first;
        AccountRepository repo = (AccountRepository) second;
        Account acc = (Account) data;
        // The account swap happens while holding the client's monitor; with no session interceptor
        // yet, the account is not stored.
        synchronized (c) {
            SandboxClient.AuthHeaderInterceptor session = c.session;
            if (session != null) {
                session.account = acc;
            }
        }
        // The returned Single runs TaskDispatcher with mode 16 on the repository only once
        // subscribed.
        TaskDispatcher source = new TaskDispatcher(repo, 16);
        return new SingleCreate<>(source);
    }

    @Override
    public final void onResult(Throwable t, Object res) {
        switch (kind) {
            // The posted event carries the board from first, not res; with a throwable the emitter
            // gets the error and no event is posted.
            case 3: {
                Board b = (Board) first;
                CompletableEmitter listener = (CompletableEmitter) second;
                Board board = (Board) res;
                if (t == null) {
                    TrackerHolder.getInstance().post(new BoardChangedEvent(b));
                    listener.onComplete();
                } else {
                    listener.onError(t);
                }
                return;
            }
            default: {
                ContextHolder manager = (ContextHolder) first;
                ContextHolder.ResultCallback cb = (ContextHolder.ResultCallback) second;
                Account acc = (Account) res;
                // Requests leaving the family for the account in res and hands the reply to
                // SubscriptionDeactivateCallback together with the manager and the original
                // callback.
                SandboxClient.getInstance(manager.context).getRestrictedApi(acc).leaveFromFamily()
                        .enqueue(new SubscriptionDeactivateCallback(manager, acc, cb));
                return;
            }
        }
    }

    /**
     * A deferred preset overwrites any earlier pending one, so only the latest survives a pause.
     */
    @Override
    public final void run() {
        BaseGameFragment ctx = (BaseGameFragment) first;
        ColoringPreset preset = (ColoringPreset) second;
        // While busy, keep the preset as pending instead of applying it now
        if (ctx.paused) {
            ctx.pendingPreset = preset;
        } else {
            ctx.applyPreset(preset);
        }
    }
}
