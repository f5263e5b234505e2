/*
 * Bound service exposing a ResetBinder; the binder is built once in the constructor, and every
 * bind receives that same instance.
 */
package com.garnenor.pcdetect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garnenor.homeloader.status.StatusBase;
import com.garnenor.tablet.SocketStateObserverStub;

public class ResetObserver extends Service implements StatusBase {
	
	private final SocketStateObserverStub binder;
	
	public ResetObserver() {
		binder = new ResetBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
