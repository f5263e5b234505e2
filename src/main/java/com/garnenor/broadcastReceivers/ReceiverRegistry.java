/*
 * Registers the package's broadcast receivers with the callback's activity by integer id, and
 * unregisters them by the same id. Each known id picks one intent action and one of three
 * receivers built here. Those receivers reach the shared DownloadCallback through this registry,
 * and unknown ids do nothing. Ids 6 and 7 share the network receiver and ids 1 and 8 share the
 * download receiver, so unregistering one id of a pair removes that receiver for both actions.
 */
package com.garnenor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.SparseArray;

import com.garnenor.homeloader.status.StatusBase;

public class ReceiverRegistry implements StatusBase
{	
	/**
	 * Holds the receiver last registered under each id, so unregister can look it up.
	 */
	private SparseArray receiverMap = new SparseArray();
	
	/**
	 * Built before the constructor sets callback; the receivers read registry.callback only when a
	 * broadcast arrives.
	 */
	private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

	private BroadcastReceiver restartReceiver = new RestartReceiver(this);
	
	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	
	DownloadCallback callback;
	
	public ReceiverRegistry(DownloadCallback callback){
		this.callback = callback;
	}
	
	public void unregister(int id)
	{
		try{
			// Unregistering a receiver that is not currently registered throws
			// IllegalArgumentException, which is logged here.
			this.callback.getActivity().unregisterReceiver((BroadcastReceiver) receiverMap.get(id));
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	public void register(int id)
	{
		IntentFilter filter = new IntentFilter();
		
		switch (id) 
		{
			case 7:
					filter.addAction("com.garnenor.homeloader.app.PCNetworkAvailable");
					this.callback.getActivity().registerReceiver(networkReceiver, filter);
					receiverMap.put(id, networkReceiver);
				break;
				
			case 2:
					filter.addAction("com.garnenor.homeloader.app.restartGarnenorHomeloader");
					this.callback.getActivity().registerReceiver(restartReceiver, filter);
					receiverMap.put(id, restartReceiver);
				break;											
				
			case 1:
				filter.addAction("com.garnenor.homeloader.app.notifyDownloadProgress");
				this.callback.getActivity().registerReceiver(downloadReceiver, filter);
				receiverMap.put(id, downloadReceiver);
			break;
			
			case 8:
				filter.addAction("com.garnenor.NotifyServerStatus");
				this.callback.getActivity().registerReceiver(downloadReceiver, filter);
				receiverMap.put(id, downloadReceiver);
			break;	
				
			case 6:
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				this.callback.getActivity().registerReceiver(networkReceiver, filter);
				receiverMap.put(id, networkReceiver);
				break;																									
				
			default:
				break;
		}		
	}
}
