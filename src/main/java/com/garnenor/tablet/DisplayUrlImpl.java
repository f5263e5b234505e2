/*
 * Binder implementation that records the displayed URL in GetConfigHandler.currentUrl and updates
 * GetConfigHandler.snError.
 */
package com.garnenor.tablet;

import android.util.Log;

import com.garnenor.tablet.chap.GetConfigHandler;

class DisplayUrlImpl extends UpdateUrlStub {
	 
	final DisplayUrlService service;
	 
	DisplayUrlImpl(DisplayUrlService service) {
	       this.service = service;
	}

	@Override
	public void updateDisplayingUrl(String url,boolean state) {
		GetConfigHandler.currentUrl = url;
		Log.v("DisplayUrlService_updateDisplaingUrl", 
				state+"Hello confighandler00000 " + GetConfigHandler.currentUrl + "========================" + GetConfigHandler.snError);
		// Clears the error to NONE only when state is true and the URL equals the current error
		// text; otherwise url "x" sets "Error: x".
		if(url.equalsIgnoreCase(GetConfigHandler.snError) && state){
			GetConfigHandler.snError = "NONE";
		}
		else{
			GetConfigHandler.snError = "Error: " + url;
		}
	}
}
