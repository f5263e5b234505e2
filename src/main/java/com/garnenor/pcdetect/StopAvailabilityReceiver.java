/*
 * Stops DeviceAvailability when the end-detection broadcast arrives.
 */
package com.garnenor.pcdetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

class StopAvailabilityReceiver extends BroadcastReceiver {

	final DeviceAvailability availability;

	StopAvailabilityReceiver(final DeviceAvailability availability) {
		this.availability = availability;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Clearing running first lets the service loop exit once the current operation returns;
		// closing the channel and waking the selector make the blocking select return right away.
		availability.running = false;
		if (availability.server != null) {
			try {
				availability.server.getServerChannel().close();
				availability.server.selector.wakeup();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
