/*
 * Scrolls the form web view 10 pixels up per click and counts the click as user activity.
 */
package com.garnenor.homeloader.app;

import android.view.View;

class ScrollUpListener implements View.OnClickListener{
	
	final ZSFormViewActivity activity;
	ScrollUpListener(final ZSFormViewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.touched = true;
		activity.idleTimer.onUserActivity(activity);
		// A nonzero scrollOffset replaces the current position as the base: with offset 50 the
		// target is 40, whatever scrollY is.
		int currentY = activity.scrollOffset == 0 ? activity.webView.getScrollY() : activity.scrollOffset;
		activity.webView.scrollTo(activity.webView.getScrollX(), currentY - 10);
	}	
	
}
