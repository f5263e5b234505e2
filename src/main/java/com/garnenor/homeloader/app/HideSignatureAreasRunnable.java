/*
 * Removes SketchView children from the alternate activity's form layout, stopping each one's
 * sketch thread before it is removed, and then clears the model's grid.
 */
package com.garnenor.homeloader.app;

import com.garnenor.homeloader.utils.DebugLogger;

class HideSignatureAreasRunnable implements Runnable {

	final ZSFormViewActivity_Alternate activity;
	
	HideSignatureAreasRunnable( ZSFormViewActivity_Alternate alternate){
		activity = alternate;
	}
	@Override
	public void run() {
		final int childCount = activity.formLayout.getChildCount();
		
		DebugLogger.debug( ZSFormViewActivity_Alternate.className, "there are " + (childCount-1) + " signature area will to be hidden" );
		
		// Walking backwards keeps the indices of children not yet visited stable as views are
		// removed.
		for (int i = childCount; i > 0; --i) {
			if (activity.formLayout.getChildAt(i) instanceof SketchView) {
				((SketchView) activity.formLayout.getChildAt(i)).stopSketchThread();
				activity.formLayout.removeViewAt(i);
			}
		}
		
		activity.model.clearGrid();		
	}

}
