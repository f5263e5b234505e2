/*
 * Binder base class for registerDevice. Subclasses supply the method, and onTransact unpacks
 * incoming calls for it. asInterface gives callers the local object in the same process or a
 * ChapServiceStartupProxy otherwise. DESCRIPTOR and the transaction code must match what the proxy
 * writes.
 */
package com.garnenor.tablet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ChapServiceStartupStub extends Binder implements IChapServiceStartup {
    /**
     * Interface token: enforceInterface rejects any call that carries a different one.
     */
    static final String DESCRIPTOR = "com.garnenor.tablet.ChapServiceStartup";

    static final int TRANSACTION_registerDevice = IBinder.FIRST_CALL_TRANSACTION;
    
    /** Construct the stub at attach it to the interface. */
    public ChapServiceStartupStub() {
        // Registering the descriptor lets queryLocalInterface return this object to callers in the
        // same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an ChapServiceStartup interface, generating
     * a proxy if needed.
     */
    public static IChapServiceStartup asInterface(IBinder obj) {
        
        if ((obj == null)) {
            return null;
        }
        
        // A non-null local interface means the binder lives in this process, so calls go straight
        // to the object without parceling.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IChapServiceStartup))) {
            return ((IChapServiceStartup) iin);
        }
        
        return new ChapServiceStartupProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        
        switch (code) {
            
            // Answers the binder framework's descriptor query.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
                
            case TRANSACTION_registerDevice:
                
                data.enforceInterface(DESCRIPTOR);
                
                //in method parameter defination
                String battery = data.readString();
                // Strings are read in the proxy's write order: battery, serial number, device
                // name.
                String serialNo = data.readString();
                String deviceName = data.readString();
                
                // return method's calling result
                int lastProcessId = registerDevice(battery, serialNo, deviceName);
                
                reply.writeNoException();
                reply.writeInt(lastProcessId);
                return true;
        }
        
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
