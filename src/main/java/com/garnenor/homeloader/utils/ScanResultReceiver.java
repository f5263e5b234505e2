/*
 * Receiver that WifiAdmin.startScan registers for scan-results broadcasts. It writes straight into
 * WifiAdmin's package-private fields: it refreshes scanResults, rebuilds the SSID list, then tells
 * any set adapter to redraw.
 */
package com.garnenor.homeloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class ScanResultReceiver extends BroadcastReceiver{
	final WifiAdmin admin;
	
	ScanResultReceiver(WifiAdmin admin){
		this.admin = admin;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the list of found networks
		if(admin.wifiManager==null)
			admin.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		admin.scanResults = admin.wifiManager.getScanResults();

		
		System.out.println("================="+admin.scanResults+"==============="+admin.adapter+"================>>>>>");
		// The SSID list must be rebuilt before the adapter refresh so the list it shows is
		// current.
		admin.updateSavedSsids();
		if(admin.adapter!=null)
			admin.adapter.notifyDataSetChanged();
	}

}
