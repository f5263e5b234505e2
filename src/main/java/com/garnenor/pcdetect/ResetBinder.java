/*
 * Binder handed to clients of ResetObserver; its one override broadcasts a restart request to the
 * homeloader through the owning service.
 */
package com.garnenor.pcdetect;

import android.content.Intent;

import com.garnenor.tablet.SocketStateObserverStub;

class ResetBinder extends SocketStateObserverStub {
	
	final ResetObserver observer;
	
	ResetBinder(ResetObserver observer) {
		this.observer = observer;
	}
	
	// Asks the homeloader to restart.
	@Override
	public boolean isSocketConnected() {
		Intent intent = new Intent("com.garnenor.homeloader.app.restartGarnenorHomeloader");
		observer.sendBroadcast(intent);
		
		// Reports true whether or not any receiver handles the broadcast.
		return true;
	}

}
