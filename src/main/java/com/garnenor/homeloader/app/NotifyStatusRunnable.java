/*
 * Sends a sticky status broadcast from the alternate activity after setting
 * ZSConfigurationActivity.isConnecting to true.
 */
package com.garnenor.homeloader.app;

import android.content.Intent;
import android.util.Log;

class NotifyStatusRunnable implements Runnable {

	final ZSFormViewActivity_Alternate activity;
	NotifyStatusRunnable(ZSFormViewActivity_Alternate alternate){
		activity = alternate;
	}
	@Override
	public void run() {
		Log.e("", "<<<<<<com.ambir.NotifyHomeloaderStatus>>>>>");
		Intent broadcastNoti = new Intent();
		broadcastNoti.setAction("com.garnenor.NotifyHomeloaderStatus");
		ZSConfigurationActivity.isConnecting = true;
		// Because the broadcast is sticky, a receiver registered later still gets this last
		// intent.
		activity.sendStickyBroadcast(broadcastNoti);		
						
	}
	
}
