package com.garnenor.homeloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.BaseAdapter;

import com.garnenor.webPages.PageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last scan results and the SSIDs derived from them. ScanResultReceiver refreshes both
 * and notifies the adapter.
 */
public class WifiAdmin {
	
	private List savedSsids;
	WifiManager wifiManager;
	private List configuredNetworks;
	private WifiInfo connectionInfo;
	List scanResults;
	private Context context;
	
	BaseAdapter adapter;
	private boolean scanResultsAvailable;

	public WifiAdmin(Context context) {
		savedSsids = new ArrayList();
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectionInfo = this.wifiManager.getConnectionInfo();
	}

	/*
	 * Check if the SSID being passed to it has already been saved by the
	 * application
	 * 
	 * @param SSID
	 * 
	 * @returns boolean
	 */

	private boolean containsSsid(String SSID) {

		boolean returnResult = false;

		if (this.savedSsids != null) {

			for (int i = 0;//Initialize 
					i < this.savedSsids.size();//Condition 
					i++// Advance
					) {
				// Exact, case-sensitive match, unlike findScanResult.
				if (SSID.equals(this.savedSsids.get(i))) {
					returnResult = true;
					break;// break out of the for loop
				}
			}
		}

		return returnResult;
	}

	/*
	 * Find and return the first of the last scan results whose SSID matches
	 * the given one, ignoring case.
	 * 
	 * @param SSID
	 * 
	 * @returns ScanResult, or null if none matches
	 */

	public ScanResult findScanResult(final String SSID) {
		ScanResult returnResult = null;
		if (scanResults != null) {
			for (int i = 0; i < scanResults.size(); i++) {
				// The first case-insensitive match wins. Returns null while no results have been
				// fetched.
				if (((ScanResult) scanResults.get(i)).SSID.equalsIgnoreCase(SSID)) {
					returnResult = (ScanResult) scanResults.get(i);

					break;// break out of the for loop
				}
			}
		}

		return returnResult;
	}

	/*
	 * Turns the Wi-Fi radio on if it is off, to avoid toggling it.
	 * isWifiEnabled() -> boolean status
	 */

	public Boolean enableWifi() {
		if (this.wifiManager.isWifiEnabled() == false) {
			DebugLogger.debug("ZSWifiAdmin", "wifi enabled == false, will open it first");

			this.wifiManager.setWifiEnabled(true);
		}
		DebugLogger.debug("ZSWifiAdmin", ("wifi enabled is [" + this.wifiManager.isWifiEnabled() + "] for now."));

		// Re-read after the request, since setWifiEnabled does not wait for the radio. The result
		// may still be false.
		return this.wifiManager.isWifiEnabled();
	}
	
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
	}

	public void setScanResultsAvailable(boolean scanResultsAvailable) {
		this.scanResultsAvailable = scanResultsAvailable;
	}
	
	private BroadcastReceiver scanReceiver=new ScanResultReceiver(this);
	
	public List startScan() {
		// Results read right after startScan are from the previous scan. Fresh ones arrive later
		// through scanReceiver.
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
		configuredNetworks = wifiManager.getConfiguredNetworks();
		final IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registers on every call. unregisterScanReceiver removes it and returns false if it was
		// not registered.
		context.registerReceiver(scanReceiver, intentFilter);
		if (scanResults == null) {
			return new ArrayList();
		}
		// The flag is set here and never cleared here. An empty list leaves it unchanged.
		if (scanResults != null && scanResults.size() > 0) {
			scanResultsAvailable = true;
		}
		return scanResults;
	}

	public boolean isInRange(final String bestWifiName) {
		final ScanResult findScanResult = findScanResult(bestWifiName);
		return findScanResult != null ? true : false;
	}
	
	public boolean isScanResultsAvailable() {
		return scanResultsAvailable;
	}
	
	public boolean unregisterScanReceiver(){
		boolean returnValue=true;
		try {
			context.unregisterReceiver(scanReceiver);
		} catch (final IllegalArgumentException e) {
			returnValue=false;
			PageLogger.logEvent("ZSWifiAdmin", "Error: WHILE UNREGISTERING" + e.toString());
		}
		return returnValue;
	}
	
	public List updateSavedSsids(){
		// Rebuilt from scratch: blank and duplicate SSIDs are skipped, and first-seen order is
		// kept.
		savedSsids.clear();
		if (scanResults != null) {
			for (int currentIndex = 0; currentIndex < this.scanResults.size(); currentIndex++) {
				final String SSID = ((ScanResult) scanResults.get(currentIndex)).SSID;
				if((SSID!=null && !SSID.equalsIgnoreCase(""))&&!containsSsid(SSID)){
					savedSsids.add(SSID);
				}

			}
		}
		return savedSsids;
	}
}
