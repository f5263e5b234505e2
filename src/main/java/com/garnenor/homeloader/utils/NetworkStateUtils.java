/*
 * Translates a NetworkInfo.DetailedState into Handler messages and checks connectivity. Callers
 * pass the state and a Handler, which receives status string resource IDs in arg1.
 */
package com.garnenor.homeloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.garnenor.homeloader.R;
import com.garnenor.webPages.PageLogger;

public class NetworkStateUtils {

	
	/**
	 * Sends the state of the connection with the access point to the handler
	 * @param state the state of the connection with the access point
	 */
	public static void sendConnectionMessage(final Context context,final Handler handler,NetworkInfo.DetailedState state) {
				
		// For any state other than CONNECTED, what and arg1 stay 0, and the message is still sent
		// with the state in obj.
		Message message=new Message();
		message.obj=state;
		switch(state)
		{
		case CONNECTED:
			message.what=2;
			message.arg1=R.string.status_connected;
			break;
		}
		handler.sendMessage(message);
	}	
	
	
	
	
	public static void notifyStateChange(final Handler handler,NetworkInfo.DetailedState state){
		PageLogger.logEvent("NetworkInfo", ">>>>===>"+state+"===>");
		switch(state)
		{
		// CONNECTED sends what 6 with arg1 status_connected and arg2 0. DISCONNECTED and FAILED
		// send what 6 with status_disconnected. Any other state sends nothing.
		case CONNECTED:	
			handler.sendMessage(handler.obtainMessage(6,R.string.status_connected,0));
			break;
		case DISCONNECTED:
		case FAILED:
			handler.sendMessage(handler.obtainMessage(6,R.string.status_disconnected,0));
			break;
		}
	}
	
	
	 public static boolean isNetworkConnected(final Context c){//Check for network connection
	        ConnectivityManager cn=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);        
	        NetworkInfo nf;
			nf = cn.getActiveNetworkInfo();  
			// A null active network, e.g. airplane mode, counts as not connected.
			if((nf!=null) && nf.isConnected())
				return true;           
			else return false;
	    }     
}
