package com.garnenor.progress;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnenor.webPages.CrashHandler;
import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageException;

import java.io.File;
import java.io.IOException;

class DownloadTask implements Runnable {
	private final String[] pagesURL;
	private final String resetUrl;
	private final String html_url;
	private final int page_count;
	private final boolean show_help;
	private final boolean[] no_scroll;
	private final int maxIdleMinutes;
	final DownloadStartListener parent;
	private boolean errorBroadcastOnce;
	DownloadTask(DownloadStartListener listenerParent, String[] 
				pathArray, int page_cnt, String html_path, boolean show_help_present,
							boolean[] no_scroll_array, String resetUrl, int maxIdleMinutes){
		super();
		parent = listenerParent;
		pagesURL = pathArray;
		page_count = page_cnt;
		html_url = html_path;
		show_help = show_help_present;
		no_scroll = no_scroll_array;
		this.resetUrl = resetUrl;
		this.maxIdleMinutes = maxIdleMinutes;
	}
	
	@Override
	public void run(){
		if(CrashHandler.isCrashing)
			Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(parent.service) );
		for (int j = 0; j < pagesURL.length; j++) {
			if (parent.service.cancelled) {
				HtmlPageDownload.setDownloading(false);
				break;
			}
			// Record the local file name for this page
			String fileName = parent.service.recordFileName(pagesURL[j], j);

			// Check to see if there was an error recording the file name
			if( fileName.equalsIgnoreCase("fileOnRetrievalError.html") ){
				// Create a dummy html page for the erroneous file names.
				File writeFile;
				try { 
					writeFile = new File( FileUtils.resolveFilePath(parent.service, "fileOnRetrievalError.html" ) );
		            writeFile.createNewFile(); 
				} catch (IOException e) {}
			} else {
				// Download in progress, update progress bar here (state 4: progress).
				if(!errorBroadcastOnce) {
					Intent intent = new Intent();
					intent.putExtra( "page_progress", new int[]{j + 1, page_count} );
					parent.service.broadcastDownloadState(4, intent);
				}
				try {
					if (parent.service.cancelled) {
						HtmlPageDownload.setDownloading(false);
						break;
					}
					HtmlPageDownload.setDownloading(true);
					parent.service.downloader.downloadPage(parent.service, pagesURL[j]);
					// once we have a successful download, reset this flag, so it can notify again (but only once).
					parent.service.downloader.resetFailures();
					errorBroadcastOnce = false;
				} catch (PageException e) {
					// User canceled the download
					if (parent.service.cancelled) {
						HtmlPageDownload.setDownloading(false);
						break;
					}
					if(!errorBroadcastOnce && HtmlPageDownload.isDownloading()){
						errorBroadcastOnce = true;
						// if repeated failures reached the limit, this is an unrecoverable error.
						if(parent.service.downloader.checkFailureLimit()){
							// unrecoverable error (state 12)
							parent.service.broadcastDownloadState(12, null);
						}else{
							// one page out of progress failed (state 2)
							parent.service.broadcastDownloadState(2, null);
						}
					}
					if (e.getMessage().equalsIgnoreCase("IO Exception"))
						j--;
					e.printStackTrace();
				}
			}
		}
		HtmlPageDownload.setDownloading(false);
		// Non-canceled downloads are passed on in a data bundle
		if (!parent.service.cancelled) {
			String authority_name = html_url.substring(html_url.lastIndexOf("/") + 1);
			String formURLForWebPage = Uri.fromFile(
						new File(FileUtils.getFilePath(parent.service,authority_name))).toString();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtra("DownloadedData", bundle);
			bundle.putBoolean("show_help", show_help);
			bundle.putBooleanArray("no_scroll", no_scroll);
			bundle.putStringArrayList("html_fileNames", parent.service.htmlFileNames);
			bundle.putString("authority_url", html_url);
			bundle.putString("ProgressUpdateLink", resetUrl);
			bundle.putString("form_url", formURLForWebPage);
			bundle.putInt("page_count", page_count);
			bundle.putInt("max_idle_time", maxIdleMinutes);
			
			// send the broadcast (state 1: finished)
			parent.service.broadcastDownloadState(1, intent);
		}
		parent.service.stopSelf();
	}
	
}
