/*
 * Client-side binder proxy that packs an updateDisplayingUrl call into a Parcel, sends it over the
 * wrapped IBinder as the first call transaction, and rethrows any exception the remote side wrote
 * into the reply.
 */
package com.garnenor.tablet;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy for <code>IDisplayUrlUpdater</code>.
 */
class UpdateUrlProxy implements IDisplayUrlUpdater {
    private IBinder remote;

    UpdateUrlProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void updateDisplayingUrl(String url, boolean state) throws RemoteException {
        Parcel this_data = Parcel.obtain();
        Parcel this_reply = Parcel.obtain();
        try {
            this_data.writeInterfaceToken("com.garnenor.tablet.UpdateURL");
            this_data.writeString(url);
            // The boolean travels as an int, 1 or 0, and the stub treats any non-zero value as
            // true.
            this_data.writeInt(state ? 1 : 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, this_data, this_reply, 0);
            this_reply.readException();
        } finally {
            // Both parcels are recycled in finally, so a failed transact still returns them to the
            // pool.
            this_reply.recycle();
            this_data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
