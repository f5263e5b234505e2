/*
 * Binder interface with a single call that returns a boolean connected state.
 */
package com.garnenor.tablet;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISocketStateObserver extends IInterface {

    public boolean isSocketConnected() throws RemoteException;

}
