/*
 * Connection callback used by ChapServer after a reset reply: once the observer service connects,
 * it makes one isSocketConnected call over binder and then unbinds, ignoring the result.
 */
package com.garnenor.tablet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class ChapServiceConnection implements ServiceConnection {

    final ChapService service;

    private ISocketStateObserver observer;

    ChapServiceConnection(ChapService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        observer = SocketStateObserverStub.asInterface(service);

        // A null binder gives no observer, and the connection is then left bound.
        if (observer == null) {
            return;
        }
        try {
            observer.isSocketConnected();
            this.service.unbindService(this.service.resetConnection);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

}
