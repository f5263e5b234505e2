/*
 * Server-side binder base for the URL updater: subclasses implement updateDisplayingUrl, and
 * onTransact unpacks parcels written by UpdateUrlProxy and calls it. asInterface gives callers the
 * local object when the binder lives in the same process, or else a new proxy around the remote
 * binder. Both sides must use the same descriptor string and the same field order, a string and
 * then an int.
 */
package com.garnenor.tablet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Class-stub to update url that displays on screen.
 *
 */
public abstract class UpdateUrlStub extends Binder implements IDisplayUrlUpdater {

    public UpdateUrlStub()
    {
        // Registering the descriptor lets queryLocalInterface in asInterface return this object to
        // callers in the same process.
        this.attachInterface(this, "com.garnenor.tablet.UpdateURL");
    }

    public static IDisplayUrlUpdater asInterface(IBinder obj)
    {
        IDisplayUrlUpdater ret;
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            ret = null;
        } else {
            IInterface local = obj.queryLocalInterface("com.garnenor.tablet.UpdateURL");
            if (local != null && (local instanceof IDisplayUrlUpdater)) {
                ret = (IDisplayUrlUpdater) local;
            } else {
                ret = new UpdateUrlProxy(obj);
            }
        }
        return ret;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers a descriptor query with the same string the proxy writes as its interface
            // token.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.garnenor.tablet.UpdateURL");
                return true;
            }

            case IBinder.FIRST_CALL_TRANSACTION: {
                // Rejects the parcel if its interface token does not match this descriptor.
                data.enforceInterface("com.garnenor.tablet.UpdateURL");
                String url = data.readString();
                boolean state = (data.readInt() != 0);
                this.updateDisplayingUrl(url, state);
                reply.writeNoException();
                return true;
            }

            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
