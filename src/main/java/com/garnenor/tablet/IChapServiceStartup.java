/*
 * Binder interface for registering a device by battery, serial number and name, returning an int.
 */
package com.garnenor.tablet;

import android.os.IInterface;
import android.os.RemoteException;

public interface IChapServiceStartup extends IInterface {

    public int registerDevice(String battery, String serialNo, String deviceName) throws RemoteException;
}
