/*
 * Static entry points for alerts, event logs and messages, which other classes call with a context
 * or tag and a text.
 */
package com.garnenor.webPages;

import android.content.Context;

public class PageLogger {
	
	public static void showAlert(Context context, String message){
	}

	public static void logEvent(String tag, String message){
	}

	public static void showMessage(Context context, String message){
	}
	
}
