/*
 * Bound service that hands every client the same DisplayUrlImpl binder.
 */
package com.garnenor.tablet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DisplayUrlService extends Service {
	 
	private final UpdateUrlStub binder = new DisplayUrlImpl(this);
	 
	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
