package com.garnenor.homeloader.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garnenor.tablet.UpdateUrlStub;

class RemoteServiceConnection implements ServiceConnection {
	final ZSFormViewActivity activity;

	RemoteServiceConnection(final ZSFormViewActivity activity) {
		this.activity = activity;
	}

	//Called when the connection with the service has been established; passes the displayed url to the service.
	@Override
	public void onServiceConnected(ComponentName className, IBinder boundService) {

		activity.displayUrlUpdater = UpdateUrlStub.asInterface(boundService);
		activity.reportDisplayedUrl();

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {

	}

}
