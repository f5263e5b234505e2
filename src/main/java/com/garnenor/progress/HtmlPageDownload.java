package com.garnenor.progress;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.garnenor.homeloader.status.StatusBase;
import com.garnenor.tablet.DownloadHtmlPagesStub;
import com.garnenor.webPages.CrashHandler;
import com.garnenor.webPages.PageLogger;

import java.util.ArrayList;

/** 
	Service that downloads html pages and, once they are downloaded, broadcasts a data bundle
	describing the local pages.
*/
public class HtmlPageDownload extends Service implements StatusBase {	
	// This array will store the local html page file names
	ArrayList htmlFileNames = new ArrayList();
	// Class that actually does the downloading
	PageDownloader downloader = new PageDownloader();
	// Set by a reset request; stops the download loop
	boolean cancelled = false;
	// Keeps track of whether the downloads are in progress or not
	static boolean downloading = false;
	
	// Stores the server side file name of the page at position count.
	// This returns the local file name.
	String recordFileName(String requestedURL, int count){
		String fileName;
		try {
			// get the server side file name
			fileName = requestedURL.substring(requestedURL.lastIndexOf("/") + 1);
		}catch ( IndexOutOfBoundsException e ) {
			fileName = "fileOnRetrievalError.html";
			PageLogger.showMessage(this, "ERROR WHILE DOWNLOADING FILES " + e.toString());
		}
		if (count == htmlFileNames.size())
			htmlFileNames.add(fileName);
		else
			htmlFileNames.set(count, fileName);
		return fileName;
	}
	
	void broadcastDownloadState(int download_code, Intent intent) {
		if (intent == null) intent = new Intent("com.garnenor.homeloader.app.notifyDownloadProgress");
		else intent.setAction("com.garnenor.homeloader.app.notifyDownloadProgress");
		intent.putExtra("download_state", download_code);
		sendBroadcast(intent);
	}
	
	public static void setDownloading(boolean downloading) {
		HtmlPageDownload.downloading = downloading;
	}

	public static boolean isDownloading() {
		return downloading;
	}
	
	
	// The binder through which clients start the downloads.
	private final DownloadHtmlPagesStub binder = new DownloadStartListener(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		downloading = false;
		return binder;
	}
	
	@Override
	public void onCreate() {
		if (CrashHandler.isCrashing )
			Thread.setDefaultUncaughtExceptionHandler(	new CrashHandler(this) );
		// listen for restart requests
		IntentFilter intentFilter = new IntentFilter(
				"com.garnenor.homeloader.app.restartGarnenorHomeloader");
		registerReceiver(restartReceiver, intentFilter);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(restartReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		downloading = false;
		super.onDestroy();
	}	
	
	/*
		Receives restart requests: deletes the downloaded files and cancels the downloads.
	*/
	private BroadcastReceiver restartReceiver = new RestartReceiver(this);
}
