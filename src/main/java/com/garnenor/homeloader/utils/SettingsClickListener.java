/*
 * Negative-button handler for the DeviceUtils warning dialog.
 */
package com.garnenor.homeloader.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SettingsClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	SettingsClickListener(Activity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		// Opens the developer options screen, where the don't-keep-activities switch lives.
		activity.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
	}
}
