/*
 * Client-side proxy for ISocketStateObserver. It sends a transaction carrying only the interface
 * token and turns the reply int into a boolean, where nonzero means true.
 */
package com.garnenor.tablet;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SocketStateObserverProxy implements ISocketStateObserver {

    private IBinder remote;

    SocketStateObserverProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public boolean isSocketConnected() throws RemoteException {

        Parcel sent = Parcel.obtain();
        Parcel received = Parcel.obtain();

        try {
            // write method interface
            sent.writeInterfaceToken(SocketStateObserverStub.DESCRIPTOR);

            // Flag 0 makes the call synchronous, so this waits for the remote reply.
            remote.transact(SocketStateObserverStub.TRANSACTION_isSocketConnected, sent, received, 0);

            // read method return value
            received.readException();

            return received.readInt() != 0;
        } finally {
            // Both parcels are recycled on every path.
            received.recycle();
            sent.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
