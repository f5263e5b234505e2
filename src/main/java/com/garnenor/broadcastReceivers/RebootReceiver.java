/*
 * Deletes the app's files through FileUtils.deleteAllFiles on every broadcast it receives,
 * whatever the intent's action.
 */
package com.garnenor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenor.webPages.FileUtils;

public class RebootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		FileUtils.deleteAllFiles(context);
	}

}
