/*
 * Connects to a Wi-Fi network off the UI thread. execute must be given the SSID first and the
 * passkey second. onPreExecute sends message 10. doInBackground finds the SSID's scan result in
 * WifiAdmin and calls WifiConnector.connect. onPostExecute sends message 11, shows a toast and
 * tells the listener.
 */
package com.garnenor.homeloader.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

public class WifiEnableTask extends AsyncTask{
	
	private WifiAdmin wifiAdmin;
	private Context context;
	private Handler handler;
	
	private WifiEnableListener listener;
	/**
	 * Set false when the task starts and true when it ends.
	 */
	private boolean finished;
	
	public WifiEnableTask(Context context,WifiAdmin wifiAdmin,Handler handler){
		this.context=context;
		this.wifiAdmin=wifiAdmin;
		this.handler=handler;
	}

	public void setListener(WifiEnableListener listener){
		this.listener=listener;
	}

	private Boolean connect(String essid,String passkey) {
		Boolean isConnected;
		try {
			// An IllegalAccessException from WifiConnector, raised when the network can't be added
			// or updated, becomes false.
			isConnected = WifiConnector.connect(wifiAdmin.findScanResult(essid), passkey,context);
		} catch (IllegalAccessException e) {
			isConnected = false;
			e.printStackTrace();
		}
		return isConnected;
	}	
	

	protected Boolean connectInBackground(String... inputs) {
		// inputs[0] is the SSID looked up in WifiAdmin's last scan results; inputs[1] is the
		// passkey.
		return connect(inputs[0], inputs[1]);
	}

	protected void showResult(Boolean result) {
		// Message 11: the connection attempt has finished
		handler.sendMessage(handler.obtainMessage(11,-1,-1));
		
		finished=true;
		
		if (result) {
			Toast.makeText(context, "Wi-Fi enabled. Trying to Authenticate ...", Toast.LENGTH_SHORT) .show();
		} else {
			Toast.makeText(context,"Wi-Fi could not be enabled. Try again!",Toast.LENGTH_SHORT).show();
		}
		// The listener is optional; it is called after the toast.
		if(listener!=null)
			listener.onResult(result);
		
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... inputs) {
		// The varargs array must be a String[] for this cast to hold.
		return connectInBackground((String[])inputs);

	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
		
	}

	@Override
	protected void onPreExecute() {
		// Message 10: the connection attempt is starting
		handler.sendMessage(handler.obtainMessage(10,-1,-1));
		finished=false;
		super.onPreExecute();
	}
	
}
