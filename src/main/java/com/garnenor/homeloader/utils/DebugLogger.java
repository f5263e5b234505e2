/*
 * Wraps android.util.Log so that debug, info and error messages are written only while
 * DeviceUtils.isDebugEnabled() is true. Each method returns -1 when logging is off, otherwise the
 * value the matching Log call returns.
 */
package com.garnenor.homeloader.utils;

import android.util.Log;

/**
 *
 * Class for logging of debug messages
 *
 */
public final class DebugLogger {

	/**
	 * With debugging on, returns what Log.d returns; with it off, nothing is logged and -1 comes
	 * back.
	 */
	public static int debug(final String tag, final String message) {
		int value = -1;
		if (DeviceUtils.isDebugEnabled()) {
			value = Log.d(tag, message);
		}
		return value;
	}
	
	public static int info(final String tag, final String message) {
		int value = -1;
		if (DeviceUtils.isDebugEnabled()) {
			value = Log.i(tag, message);
		}
		return value;
	}

	public static int error(final String tag, final String message) {
		int value = -1;
		if (DeviceUtils.isDebugEnabled()) {
			value = Log.e(tag, message);
		}
		return value;
	}

}
