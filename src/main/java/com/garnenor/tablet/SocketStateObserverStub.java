/*
 * Binder base class for ISocketStateObserver. onTransact answers descriptor queries and, for its
 * transaction code, runs isSocketConnected and writes the result as 1 or 0. asInterface picks the
 * local object or a SocketStateObserverProxy.
 */
package com.garnenor.tablet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SocketStateObserverStub extends Binder implements ISocketStateObserver {
    
    static final String DESCRIPTOR = "com.garnenor.tablet.SocketStateObserver";

    static final int TRANSACTION_isSocketConnected = IBinder.FIRST_CALL_TRANSACTION;

    /** Construct the stub at attach it to the interface. */
    public SocketStateObserverStub() {
        // Attaching the descriptor lets asInterface return this object directly within the same
        // process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an SocketStateObserver interface, generating
     * a proxy if needed.
     */
    public static ISocketStateObserver asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ISocketStateObserver))) {
            return ((ISocketStateObserver) iin);
        }
        return new SocketStateObserverProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_isSocketConnected: {

                // Rejects any caller whose interface token differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);

                // invoke method real implement
                boolean socketConnected = isSocketConnected();

                reply.writeNoException();
                reply.writeInt(socketConnected ? 1 : 0);

                return true;
            }
        }

        // Unrecognized codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
