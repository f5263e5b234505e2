/*
 * Binder interface that reports a URL together with a boolean state.
 */
package com.garnenor.tablet;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDisplayUrlUpdater extends IInterface {
    
	public void updateDisplayingUrl(String updatedUrl, boolean state)throws RemoteException;
}
