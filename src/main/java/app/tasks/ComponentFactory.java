/*
 * Builds one object from nine injected dependencies through either of two entry points. zza reads
 * each field as a v_2, except configProvider, which is resolved via u_2.a, and passes the nine
 * results in field order to the h_2 constructor. get reads each field as a javax.inject.Provider
 * and passes the results, again in field order, to the n_2 constructor. Position alone decides
 * which value fills which constructor argument, so reordering fields or parameters changes the
 * wiring.
 */
package app.tasks;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import app.tasks.n_2;
import app.tasks.s_2;

import y6.u_2;
import y6.v_2;

public final class ComponentFactory implements g5.b_2,
        v_2 {
    /**
     * Typed Object because the same field is read as v_2 in zza and as Provider in get; the object
     * supplied must implement whichever interface the calling method uses.
     */
    public final Object contextProvider;
    public final Object configProvider;
    public final Object storeProvider;
    public final Object sessionProvider;
    public final Object executorProvider;
    public final Object taskProvider;
    public final Object primaryStoreProvider;
    public final Object secondaryStoreProvider;
    public final Object clockProvider;

    /**
     * sessionProvider is the only parameter typed v_2; the rest are taken as plain Object and
     * checked only when cast at use.
     */
    public ComponentFactory(Object contextProvider,
                            Object configProvider,
                            Object storeProvider,
                            v_2 sessionProvider,
                            Object executorProvider,
                            Object taskProvider,
                            Object primaryStoreProvider,
                            Object secondaryStoreProvider,
                            Object clockProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
        this.executorProvider = executorProvider;
        this.taskProvider = taskProvider;
        this.primaryStoreProvider = primaryStoreProvider;
        this.secondaryStoreProvider = secondaryStoreProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public Object zza() {
        Object context = ((v_2) contextProvider).zza();
        // Unlike the other eight, configProvider goes through u_2.a instead of a direct zza call.
        y6.s_2 store = u_2.a((v_2) configProvider);
        Object payloadStore = ((v_2) storeProvider).zza();
        Object clock = ((v_2) sessionProvider).zza();
        Object executor = ((v_2) executorProvider).zza();
        Object taskRunner = ((v_2) taskProvider).zza();
        Object baseDir = ((v_2) primaryStoreProvider).zza();
        Object fileCache = ((v_2) secondaryStoreProvider).zza();
        Object lastDependency = ((v_2) clockProvider).zza();
        return new com.google.android.play.core.assetpacks.h_2((com.google.android.play.core.assetpacks.i_2) context,
                store,
                (com.google.android.play.core.assetpacks.g_2) payloadStore,
                (com.google.android.play.core.assetpacks.q_2) clock,
                (com.google.android.play.core.assetpacks.k_2) executor,
                (com.google.android.play.core.assetpacks.l_2) taskRunner,
                (com.google.android.play.core.assetpacks.m_2) baseDir,
                (com.google.android.play.core.assetpacks.n_2) fileCache,
                (com.google.android.play.core.assetpacks.j_2) lastDependency);
    }

    @Override
    public Object get() {
        // Each get call asks every Provider again, so whether instances are shared depends on the
        // providers, not on this method.
        Context context = (Context) ((Provider) contextProvider).get();
        f5.d_2 store = (f5.d_2) ((Provider) configProvider).get();
        l5.d_2 payloadStore = (l5.d_2) ((Provider) storeProvider).get();
        s_2 rawStore = (s_2) ((Provider) sessionProvider).get();
        Executor executor = (Executor) ((Provider) executorProvider).get();
        m5.a_2 taskRunner = (m5.a_2) ((Provider) taskProvider).get();
        n5.a_2 eventGateway = (n5.a_2) ((Provider) primaryStoreProvider).get();
        n5.a_2 directGateway = (n5.a_2) ((Provider) secondaryStoreProvider).get();
        l5.c_2 store2 = (l5.c_2) ((Provider) clockProvider).get();
        return new n_2(context, store,
                payloadStore, rawStore, executor, taskRunner, eventGateway,
                directGateway, store2);
    }
}
