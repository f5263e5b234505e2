/*
 * IntentService that answers device-info queries on its worker thread until an end-detection
 * broadcast stops it. Its receiver, registered only between onCreate and onDestroy, closes the
 * current server and clears running.
 */
package com.garnenor.pcdetect;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceDetector extends IntentService {
	
	PcSocketServer server ;
	private BroadcastReceiver stopReceiver;
	
	/**
	 * Read by the worker loop and cleared from the receiver on another thread, hence volatile.
	 */
	volatile boolean running = true;
	
	public DeviceDetector(){
		super("DeviceDetector");
		this.stopReceiver = new StopDetectorReceiver(this);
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
		// One pass handles a single client on port 50052, then the listener is reopened.
		while(running) {
			// Start the detection operation (2) and block.
			server.runOperation(2, this);			
		}
	}
}
