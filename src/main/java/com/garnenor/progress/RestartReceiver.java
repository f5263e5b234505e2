/*
 * Handles restart broadcasts for HtmlPageDownload by deleting the downloaded files, clearing the
 * downloading flag and setting cancelled, which the download loop checks before each page, then
 * broadcasting state 5.
 */
package com.garnenor.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageLogger;

class RestartReceiver extends BroadcastReceiver {
	final HtmlPageDownload service;
	RestartReceiver(HtmlPageDownload downloadService) {
		super();
		service = downloadService;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PageLogger.showMessage(service, "RESET THE APP");
			FileUtils.deleteAllFiles(service);
			service.downloading = false;
			service.cancelled = true;
			
			// send the broadcast (state 5: reset)
			service.broadcastDownloadState(5, null);
		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught here, and when it occurs the reset broadcast
			// is not sent.
			PageLogger.showMessage(service, "RESET FAILED: "+ e.toString() );
			e.printStackTrace();
		}
	}
}
