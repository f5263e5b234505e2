package com.garnenor.broadcastReceivers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 
 *	A listener that listens for local app and network events 
 *   so it can perform actions or instruct the app to perform them.
 *
 */
public interface DownloadCallback 
{
	public void restartApp();
	/**
	 * state is a download state code; DownloadReceiver passes 4 with the page_progress extra,
	 * which is null when that extra is absent.
	 */
	public void updatePageProgress(int state, int[] info);
	public void dismissError();
	public void onNetworkLost();	
	public void updateStatus(String status);
	
	public Handler getHandler();
	
	public Activity getActivity();
	
	public void showLoadingProgress();
	
	public void onDownloaded(Bundle data);
	
	/**
	 * In DownloadReceiver, retry is true only for the slow download error, state 12.
	 */
	public void showError(boolean retry, String message);
}
