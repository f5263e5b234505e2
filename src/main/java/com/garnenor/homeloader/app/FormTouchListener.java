/*
 * Every touch marks the form activity as touched and restarts its idle timer; only ACTION_MOVE is
 * consumed, so drags never reach the view.
 */
package com.garnenor.homeloader.app;

import android.view.MotionEvent;
import android.view.View;

class FormTouchListener implements View.OnTouchListener {
	
	final ZSFormViewActivity activity;
	
	FormTouchListener(final ZSFormViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		activity.touched = true;
		activity.idleTimer.onUserActivity(activity);
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
	
}
