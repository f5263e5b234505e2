package com.garnenor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garnenor.homeloader.utils.NetworkStateUtils;

/**
 * Handles wifi network state changes. The PC network broadcast is routed here too but is ignored.
 */
class NetworkReceiver extends BroadcastReceiver
{    
	final ReceiverRegistry registry;
        
	NetworkReceiver(ReceiverRegistry registry) {
		super();
		this.registry = registry;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();

		//only the phone's own network state is handled here
		if(!action.equalsIgnoreCase("com.garnenor.homeloader.app.PCNetworkAvailable"))
		{
 			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);	
			
			// onNetworkLost runs only when the network is neither available nor connected. The
			// state is forwarded to the handler either way.
			if(networkInfo != null && networkInfo.isAvailable() == false && networkInfo.isConnected() == false)
			{
				this.registry.callback.onNetworkLost();				
			}
			
	   		NetworkStateUtils.sendConnectionMessage(registry.callback.getActivity(), registry.callback.getHandler(), networkInfo.getDetailedState());				
		}
    }
}
