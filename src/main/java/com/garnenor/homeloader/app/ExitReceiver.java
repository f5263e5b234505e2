/*
 * Whenever this receiver gets a broadcast, it resets the signature session singleton and then
 * finishes the alternate activity. An IllegalArgumentException from either step is printed and
 * swallowed.
 */
package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnenor.signature2.SignatureSession;

class ExitReceiver extends BroadcastReceiver {
	final ZSFormViewActivity_Alternate activity;
	ExitReceiver(ZSFormViewActivity_Alternate alternate){
		activity = alternate;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SignatureSession.getInstance().resetInstance();
			activity.finish();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();		
		}
	}
}
