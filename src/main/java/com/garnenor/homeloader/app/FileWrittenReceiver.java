package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenor.webPages.PageRetriever;

/**
 * Hears PageRetriever's local fileWritten broadcasts and clears its busy flag, so that it goes on
 * to the next page.
 */
class FileWrittenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PageRetriever.busy = false;
	}
}
