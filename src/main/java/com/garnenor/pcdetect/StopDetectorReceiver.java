/*
 * Ends DeviceDetector's serving loop when the end-detection broadcast arrives.
 */
package com.garnenor.pcdetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

class StopDetectorReceiver extends BroadcastReceiver {

	final DeviceDetector detector;

	StopDetectorReceiver(final DeviceDetector detector) {
		this.detector = detector;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// running is cleared before the wakeup, so when runOperation leaves its select and
		// returns, the loop condition is already false.
		detector.running = false;
		if (detector.server != null) {
			try {
				// Closing the server channel frees port 50052 right away, before the finally block
				// runs.
				detector.server.getServerChannel().close();
				detector.server.selector.wakeup();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
