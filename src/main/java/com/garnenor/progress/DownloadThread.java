/*
 * Runs a single PageDownloader.sendRequest call on its own thread, using the context, form
 * progress text and mode given to the constructor; a PageException is only printed, so the caller
 * never learns the outcome.
 */
package com.garnenor.progress;

import android.content.Context;

import com.garnenor.webPages.PageException;

public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getSimpleName();
	private PageDownloader downloader;
	private Context context;
	private String formProgress;
	private int mode;

	public DownloadThread(Context context, String formProgress, int mode) {
		this.context = context;
		this.mode = mode;
		downloader = new PageDownloader();
		this.formProgress = formProgress;
	}

	@Override
	public void run() {
		try {
			downloader.sendRequest(context, formProgress, mode);
		} catch (PageException e) {
			e.printStackTrace();
		}
		super.run();
	}
}
