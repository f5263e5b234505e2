/*
 * Removes PenSurfaceView children from the form's web container, scanning from high indexes down
 * so a removal never shifts indexes still to be checked.
 */
package com.garnenor.homeloader.app;

import com.garnenor.homeloader.utils.DebugLogger;

class HideSignatureAreasTask implements Runnable{
	
	final ZSFormViewActivity activity;
	HideSignatureAreasTask(final ZSFormViewActivity activity){
		this.activity = activity;
	}

	@Override
	public void run (){
		int count = activity.webContainer.getChildCount();
		DebugLogger.debug(ZSFormViewActivity.TAG, "there are " + (count - 1) + " signature area will to be hidden");
		while(count > 0){
			if(activity.webContainer.getChildAt(count) instanceof PenSurfaceView){
				activity.webContainer.removeViewAt(count);
			}
			count--;
		}
	}
	
}
