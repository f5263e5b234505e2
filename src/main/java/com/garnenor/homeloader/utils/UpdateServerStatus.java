/*
 * Broadcast receiver whose onReceive does nothing with what it receives.
 */
package com.garnenor.homeloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateServerStatus extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
