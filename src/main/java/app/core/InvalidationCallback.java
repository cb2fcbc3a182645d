/*
 * Defines the binder interface through which invalidated table names reach a callback, with a
 * proxy that marshals onInvalidated into a transaction on a remote binder. The interface token
 * written first must match the descriptor the receiving side enforces.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvalidationCallback extends IInterface {
    void onInvalidated(String[] strArr) throws RemoteException;

    abstract class InvalidationCallbackStub extends Binder implements InvalidationCallback {
        public static final int version;

        public static final class InvalidationCallbackProxy implements InvalidationCallback {
            /**
             * Binder that calls are sent to; asBinder() returns it unchanged.
             */
            public IBinder remote;

            public InvalidationCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onInvalidated(String[] strArr) throws RemoteException {
                // The parcel comes from the shared pool and is recycled in finally, even if
                // transact throws.
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    // The token precedes the names, and the receiver must read them in that order.
                    parcelObtain.writeStringArray(strArr);
                    // Code 1 is sent with no reply parcel and flag 1, the one-way flag, so the
                    // call returns without waiting for the receiver.
                    if (!this.remote.transact(1, parcelObtain, null, 1) && InvalidationCallbackStub.version != 0) {
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }
        }

        static {
            version = 0;
        }
    }
}
