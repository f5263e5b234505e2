package com.garnenor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnenor.webPages.CrashHandler;

class DownloadReceiver extends BroadcastReceiver
{
	final ReceiverRegistry registry;
	
	DownloadReceiver(ReceiverRegistry registry) {
		super();
		this.registry = registry;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{

		//add uncaught exception handler here
		if(CrashHandler.isCrashing)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		
		
		
		// The error dialog is dismissed for every broadcast before the action is checked, so server
		// status updates also dismiss it.
		this.registry.callback.dismissError();
		String action = intent.getAction();
		
		if(action != null && action.equalsIgnoreCase("com.garnenor.NotifyServerStatus"))
		{
			this.registry.callback.updateStatus(intent.getStringExtra("chap_status"));
		}
		else
		{
			// A missing download_state reads as 0, which no case handles, so such a broadcast only
			// dismisses the error dialog.
			int state = intent.getIntExtra("download_state", 0);
			
			switch (state) 
			{
				case 2:
					this.registry.callback.showError(false, "Cannot download documents from nForm Connect.  This is likely due to poor wifi connectivity.  Please check your wifi connection on this tablet as well as the nForm Connect computer.");
					break;		
				case 3:
					this.registry.callback.showLoadingProgress();
					break;
				case 1:
					Bundle bun = intent.getBundleExtra("DownloadedData");	
					this.registry.callback.onDownloaded(bun);
					break;	
				case 12:
					this.registry.callback.showError(true, "It is taking too long to download the page!");
					break;
				case 4:	
					// info is null when the extra is absent and is passed on as is.
					int[] info = intent.getIntArrayExtra("page_progress");
					this.registry.callback.updatePageProgress(4, info);
					break;
				default:
					break;
			}
		}
	}
}
