/*
 * Receives binder transactions for the invalidation service and dispatches them by code. Code 1
 * registers a callback and replies with an int, code 2 unregisters a callback and drops its id,
 * code 3 forwards an int and a string array, and the interface query code answers with the
 * descriptor; other codes go to Binder's default handling. Each of codes 1 to 3 checks the
 * interface token before reading arguments, which are read in the order the caller wrote them.
 * Handlers cast this to MultiInstanceInvalidationService$b, so only that subclass can serve these
 * transactions.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.MultiInstanceInvalidationService$b;

public abstract class InvalidationServiceStub extends Binder implements IInterface {
    public InvalidationServiceStub() {
        // Registers this object under the descriptor so that queryLocalInterface in the same
        // process returns it directly.
        attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        InvalidationCallback proxy;
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    // This code is the interface query, answered with the descriptor and no
                    // interface check.
                    if (code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                    return true;
                }
                // Unlike codes 1 and 2, code 3 writes nothing to the reply.
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                ((MultiInstanceInvalidationService$b) this).p(data.readInt(), data.createStringArray());
                return true;
            }
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            IBinder strongBinder = data.readStrongBinder();
            // A null binder yields a null proxy; a binder in this process is used as is, while a
            // remote one is wrapped in a proxy that sends calls over the binder.
            if (strongBinder != null) {
                IInterface localInterface = strongBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
                if (localInterface != null && (localInterface instanceof InvalidationCallback)) {
                    proxy = (InvalidationCallback) localInterface;
                } else {
                    proxy = new InvalidationCallback.InvalidationCallbackStub.InvalidationCallbackProxy(strongBinder);
                }
            } else {
                proxy = null;
            }
            int callbackId = data.readInt();
            MultiInstanceInvalidationService$b service = (MultiInstanceInvalidationService$b) this;
            // Unregistering the callback and removing its id happen under one lock on this$0.c, so
            // other holders of that lock see both updates or neither.
            synchronized (service.this$0.c) {
                service.this$0.c.unregister(proxy);
                service.this$0.b.remove(Integer.valueOf(callbackId));
            }
            reply.writeNoException();
            return true;
        }
        data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
        IBinder callbackBinder = data.readStrongBinder();
        if (callbackBinder != null) {
            IInterface callbackInterface = callbackBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            if (callbackInterface != null && (callbackInterface instanceof InvalidationCallback)) {
                proxy = (InvalidationCallback) callbackInterface;
            } else {
                proxy = new InvalidationCallback.InvalidationCallbackStub.InvalidationCallbackProxy(callbackBinder);
            }
        } else {
            proxy = null;
        }
        // Registration reads the callback binder first, then the string, and replies with the
        // no-exception header followed by the int returned by q.
        String name = data.readString();
        int result = ((MultiInstanceInvalidationService$b) this).q(proxy, name);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
    }
}
