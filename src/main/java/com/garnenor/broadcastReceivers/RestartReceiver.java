/*
 * Asks the registry's callback to restart the app on every broadcast it receives, logging and
 * dropping any IllegalArgumentException from that call.
 */
package com.garnenor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RestartReceiver extends BroadcastReceiver
{
	final ReceiverRegistry registry;
	
	RestartReceiver(ReceiverRegistry registry) {
		super();
		this.registry = registry;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try{
			this.registry.callback.restartApp();			
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
