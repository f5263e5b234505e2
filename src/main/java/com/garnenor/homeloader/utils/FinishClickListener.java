/*
 * Positive-button handler for the DeviceUtils warning dialog; it finishes the activity the
 * listener was built with.
 */
package com.garnenor.homeloader.utils;

import android.app.Activity;
import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	FinishClickListener(Activity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog,
			int which) {
		activity.finish();
	}
}
