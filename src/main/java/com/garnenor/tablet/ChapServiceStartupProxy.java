/*
 * Client-side binder proxy for IChapServiceStartup. It writes the interface token and three
 * strings in the order ChapServiceStartupStub.onTransact reads them, makes one synchronous
 * transaction, and returns the int reply.
 */
package com.garnenor.tablet;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ChapServiceStartupProxy implements IChapServiceStartup {

    private IBinder remote;

    ChapServiceStartupProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public int registerDevice(String battery, String serialNo, String deviceName) throws RemoteException {

        Parcel sent = Parcel.obtain();
        Parcel received = Parcel.obtain();
        
        try {
            // write method interface
            sent.writeInterfaceToken(ChapServiceStartupStub.DESCRIPTOR);
            
            // write method parameter
            sent.writeString(battery);
            sent.writeString(serialNo);
            sent.writeString(deviceName);

            // Flag 0 makes the call wait for the reply; readException rethrows any exception
            // recorded by the remote side before the int is read.
            remote.transact(ChapServiceStartupStub.TRANSACTION_registerDevice, sent, received, 0);

            // read method in exception and return value
            received.readException();

            return received.readInt();
        } finally {
            // Both parcels are recycled even if transact or a read throws.
            received.recycle();
            sent.recycle();
        }

    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

}
