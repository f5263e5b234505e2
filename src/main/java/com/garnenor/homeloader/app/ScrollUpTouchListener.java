package com.garnenor.homeloader.app;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts a repeating upward scroll when pressed and stops it on release or cancel. The first step waits 300
 * ms, so a tap shorter than that never scrolls.
 */
class ScrollUpTouchListener implements android.view.View.OnTouchListener {

	final ZSFormViewActivity activity;
	private long delayMillis;
	Handler handler;
	Runnable scrollRunnable;
	long stepDelayMillis;

	ScrollUpTouchListener(ZSFormViewActivity callerActivity) {
		activity = callerActivity;
		delayMillis = 300L;
		stepDelayMillis = 20L;
		scrollRunnable = new ScrollUpRunnable(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		activity.touched = true;
		activity.idleTimer.onUserActivity(activity);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh Handler per press ties the repeating steps to this press only.
			handler = new Handler();
			handler.postDelayed(scrollRunnable, delayMillis);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// An UP with no earlier DOWN has nothing to cancel and is consumed.
			if (handler == null)
				return true;
			handler.removeCallbacks(scrollRunnable);
			handler = null;
		}
		return false;
	}
}
