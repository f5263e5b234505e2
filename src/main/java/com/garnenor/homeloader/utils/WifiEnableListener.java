/*
 * Callback that WifiEnableTask calls on the UI thread with the connection result.
 */
package com.garnenor.homeloader.utils;

public interface WifiEnableListener {
	public void onResult(boolean result);
	
}
