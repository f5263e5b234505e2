/*
 * One step of a press-and-hold downward scroll for ZSFormViewActivity: it moves the scroll view 10
 * px below the current position and reposts itself every stepDelayMillis until pageOffset is
 * reached.
 */
package com.garnenor.homeloader.app;

class ScrollDownRunnable implements Runnable {

	final ScrollDownTouchListener touchListener;

	ScrollDownRunnable(ScrollDownTouchListener listener) {
		touchListener = listener;
	}

	@Override
	public void run() {
		touchListener.activity.touched = true;

		int currentY;

		// A scrollOffset of 0 falls back to the live scroll position.
		if (touchListener.activity.scrollOffset == 0) {
			currentY = touchListener.activity.scrollView.getScrollY();
		} else {
			currentY = touchListener.activity.scrollOffset;
		}

		// For example, with pageOffset 500, a currentY of 495 scrolls to 505 and reposts, while a
		// currentY of 500 removes the callback and stops.
		if (currentY >= touchListener.activity.pageOffset) {
			touchListener.handler
					.removeCallbacks(touchListener.scrollRunnable);
		} else {
			touchListener.activity.scrollView.scrollTo(
					touchListener.activity.scrollView.getScrollX(), currentY + 10);
			touchListener.handler.postDelayed(touchListener.scrollRunnable,
					touchListener.stepDelayMillis);
		}
	}
}
