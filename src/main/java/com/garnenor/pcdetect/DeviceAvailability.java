/*
 * IntentService that answers availability queries on its worker thread until an end-detection
 * broadcast stops it. The stop receiver is registered for the service's lifetime and reaches into
 * server and running to end the blocking loop.
 */
package com.garnenor.pcdetect;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceAvailability extends IntentService {
	
	PcSocketServer server ;
	private BroadcastReceiver stopReceiver;
	
	/**
	 * Volatile because the receiver clears it on the main thread while the worker loop reads it.
	 */
	volatile boolean running = true;
	
	public DeviceAvailability(){
		super("DeviceDetector");
		this.stopReceiver = new StopAvailabilityReceiver(this);
	}
	
	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter("com.garnenor.homeloader.app."
                + "EndDetectionService");
        registerReceiver(this.stopReceiver, filter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(this.stopReceiver);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		server = new PcSocketServer(); 
		// Each runOperation serves at most one client and then closes its sockets, so the loop
		// reopens the port for the next client.
		while(running) {
			// Start the availability operation (1) and block.
			server.runOperation(1, this);			
		}
	}
}
