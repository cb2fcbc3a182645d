/*
 * Packs the stored retrofit, call factory and response converter, together with the call's
 * arguments, into a q_2 and hands it to the subclass's c. a_3 returns what its adapter d produces
 * from that request. b_2 and c_2 also take the last argument as a continuation, register a lambda
 * holding the call on a cancellable wrapper, give the call a callback built around that wrapper,
 * and return the wrapper's l() result; exceptions there go, with the continuation, to
 * KotlinExtensions.a.
 */
package retrofit2;

import fc.c0_2;
import fc.j_2;
import fc.n_2;
import fc.o_2;
import fc.p;
import fc.q_2;
import fc.y;

import jb.f_2;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Adapt an invocation of an interface method into an HTTP call.
 */
public abstract class a_2<ResponseT, ReturnT> extends c0_2<ReturnT> {
    /**
     * These three values are fixed at construction and reused for every q_2 that a builds.
     */
    public final y a;
    public final Call.Factory b;
    public final j_2<ResponseBody, ResponseT> c;

    public a_2(
        y retrofit,
        Call.Factory callFactory,
        j_2<ResponseBody, ResponseT> responseConverter) {
        this.a = retrofit;
        this.b = callFactory;
        this.c = responseConverter;
    }

    @Override
    public final ReturnT a(Object[] args) {
        // Unchecked cast: whatever the subclass's c returns is handed back as ReturnT with no
        // runtime type check.
        return (ReturnT) c(new q_2<>(this.a, args, this.b, this.c), args);
    }

    public abstract Object c(q_2 request, Object[] args);

    public static final class b_2<ResponseT> extends a_2<ResponseT, Object> {
        public final fc.c_2<ResponseT, fc.b_2<ResponseT>> d;
        public final boolean e;

        public b_2(
            y retrofit,
            Call.Factory callFactory,
            j_2 responseConverter,
            fc.c_2 callAdapter) {
            super(retrofit, callFactory, responseConverter);
            this.d = callAdapter;
            this.e = false;
        }

        @Override
        public final Object c(q_2 request, Object[] args) {
            fc.b_2 call = (fc.b_2) d.b(request);
            // Precondition: args is non-empty and its last element is an xa.b_2. This line and d.b
            // above run before the try, so their exceptions propagate rather than reaching
            // KotlinExtensions.a.
            xa.b_2 continuation = (xa.b_2) args[args.length - 1];
            try {
                Object result;
                if (this.e) {
                    f_2 cancellable = new f_2<>(d0.b_2.s(continuation));
                    cancellable.m(new KotlinExtensions$await$$inlined$suspendCancellableCoroutine$lambda$2(call));
                    call.d(new o_2(cancellable));
                    result = cancellable.l();
                } else {
                    // The lambda holding the call is registered on the wrapper before the call
                    // receives the n_2 callback built from it, and l() is returned as is.
                    f_2 cancellable = new f_2<>(d0.b_2.s(continuation));
                    cancellable.m(new KotlinExtensions$await$$inlined$suspendCancellableCoroutine$lambda$1(call));
                    call.d(new n_2(cancellable));
                    result = cancellable.l();
                }
                return result;
            } catch (Exception e) {
                return KotlinExtensions.a(e, continuation);
            }
        }
    }

    public static final class c_2<ResponseT> extends a_2<ResponseT, Object> {
        public final fc.c_2<ResponseT, fc.b_2<ResponseT>> d;

        public c_2(
            y retrofit,
            Call.Factory callFactory,
            j_2<ResponseBody, ResponseT> responseConverter,
            fc.c_2<ResponseT, fc.b_2<ResponseT>> callAdapter) {
            super(retrofit, callFactory, responseConverter);
            this.d = callAdapter;
        }

        @Override
        public final Object c(q_2 request, Object[] args) {
            fc.b_2 call = (fc.b_2) d.b(request);
            xa.b_2 continuation = (xa.b_2) args[args.length - 1];
            try {
                f_2 cancellable = new f_2<>(d0.b_2.s(continuation));
                // Same sequence as b_2, but with the awaitResponse lambda and a p callback.
                cancellable.m(new KotlinExtensions$awaitResponse$$inlined$suspendCancellableCoroutine$lambda$1(call));
                call.d(new p(cancellable));
                return cancellable.l();
            } catch (Exception e) {
                return KotlinExtensions.a(e, continuation);
            }
        }
    }

    public static final class a_3<ResponseT, ReturnT> extends a_2<ResponseT, ReturnT> {
        public final fc.c_2<ResponseT, ReturnT> d;

        public a_3(
            y retrofit,
            Call.Factory callFactory,
            j_2<ResponseBody, ResponseT> responseConverter,
            fc.c_2<ResponseT, ReturnT> callAdapter) {
            super(retrofit, callFactory, responseConverter);
            this.d = callAdapter;
        }

        @Override
        public final Object c(q_2 request, Object[] args) {
            // No continuation handling: the adapter's result for the request is the return value.
            return this.d.b(request);
        }
    }
}
